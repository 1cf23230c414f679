package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.section.component.MagazinePickerListener;
import flipboard.model.Magazine;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine list of a {@link FlipUIView}: its first row makes a new magazine
 * ({@link MagazinePickerListener#startFlip}), the others are the user's magazines
 * ({@link MagazinePickerListener#flipToMagazine}).
 */
public final class FlipUIView$MagazinePicker extends BaseAdapter implements AdapterView.OnItemClickListener {
    public MagazinePickerListener listener;
    final Context context;
    private final List<Magazine> magazines = new ArrayList<>();

    FlipUIView$MagazinePicker(Context context, ListView list) {
        this.context = context;
        list.setAdapter(this);
        list.setOnItemClickListener(this);
    }

    void setMagazines(List<Magazine> userMagazines) {
        magazines.clear();
        if (userMagazines != null) {
            magazines.addAll(userMagazines);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return magazines.size() + 1;
    }

    @Override
    public Magazine getItem(int position) {
        return position == 0 ? null : magazines.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView : new FLTextView(context);
        int padding = ViewUtils.dpToPx(12, context);
        row.setPadding(padding, padding, padding, padding);
        if (position == 0) {
            row.setText(R.string.create_new_magazine);
        } else {
            row.setText(magazines.get(position - 1).title);
        }
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        if (position == 0) {
            listener.startFlip();
        } else {
            listener.flipToMagazine(magazines.get(position - 1));
        }
    }
}
