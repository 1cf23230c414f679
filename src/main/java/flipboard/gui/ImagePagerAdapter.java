package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import flipboard.model.Image;

import java.util.List;

/**
 * A pager of full-bleed images, one page per item of the list; a subclass says which image an
 * item shows.
 */
public abstract class ImagePagerAdapter extends PagerAdapter {
    private final List<?> items;

    public ImagePagerAdapter(List<?> items) {
        // The list is kept, not copied. Changes to it need notifyDataSetChanged on this adapter.
        this.items = items;
    }

    /** The image to show for the item, or null for none. */
    public abstract Image getImage(Object item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FLImageView imageView = new FLImageView(container.getContext());
        imageView.setImage(getImage(items.get(position)));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused; a destroyed page's view is dropped and a new one is made if it
        // comes back.
        container.removeView((View) object);
    }
}
