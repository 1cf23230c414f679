/*
 * Adapter base that handles view recycling. A view is created through createView or
 * createDropDownView only when no convertView is passed, then bindView fills it with the item at
 * that position. Subclasses supply view creation, binding and getItem; drop-down views use the
 * same creation as regular views unless createDropDownView is overridden.
 */
package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base adapter to simplify extension.
 */
public abstract class TemplateAdapter<T> extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;

    public TemplateAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(inflater, parent);
            // A null result from the subclass throws IllegalStateException, so bindView never
            // receives a null view.
            if (convertView == null) {
                throw new IllegalStateException("newView result must not be null.");
            }
        }
        // A recycled view is rebound without any check, so bindView must accept any view that
        // createView returns.
        bindView(getItem(position), convertView);
        return convertView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createDropDownView(inflater, parent);
            if (convertView == null) {
                throw new IllegalStateException("newDropDownView result must not be null.");
            }
        }
        bindView(getItem(position), convertView);
        return convertView;
    }

    public View createDropDownView(LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(T t, View view);

    @Override
    public abstract T getItem(int position);
}
