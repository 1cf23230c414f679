package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A spinner adapter over the constants of an enum, in declaration order, so a constant's ordinal
 * is its position; each row shows the constant's name.
 */
public class EnumAdapter extends TemplateAdapter<Enum> {
    private final Enum[] values;

    public EnumAdapter(Context context, Class<? extends Enum> enumClass) {
        super(context);
        // Enum constants come in declaration order, so position and ordinal agree.
        this.values = enumClass.getEnumConstants();
    }

    /** The constant at the position. */
    public Enum getValue(int position) {
        return values[position];
    }

    @Override
    public Enum getItem(int position) {
        return getValue(position);
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is the constant's ordinal.
        return position;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The closed spinner shows the simple item layout, the open list the drop-down layout.
        return inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    @Override
    public View createDropDownView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(Enum value, View view) {
        ((TextView) view).setText(value.name());
    }
}
