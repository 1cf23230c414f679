/*
 * Pager with four education pages: page 0 shows large bold text as its background, and pages 1 to
 * 3 each load a remote image. Each page sets its message on the ContributorGetStartedView held in
 * the page's main slot, adds the page to the container and returns the page itself as the key
 * object. That is why isViewFromObject compares identity and destroyItem removes the object as a
 * view.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public final class ContributorEducationPagerAdapter extends PagerAdapter {
    private final Context context;

    public ContributorEducationPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Must match the switch cases 0 to 3 in instantiateItem; any other position throws.
        return 4;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so identity is the whole test.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int messageTextRes;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        EducationWithBackground view;
        switch (position) {
            case 0:
                view = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_text, container, false);
                // Only the with_text layout holds a text background, so this cast depends on the
                // layout inflated just above.
                FLTextView background = (FLTextView) view.background;
                background.setText(R.string.group_mag_edu_background_text);
                // The text is not wrapped, is set in bold and uses a line spacing multiplier of
                // 0.8, which packs its lines more closely than normal.
                background.setHorizontallyScrolling(true);
                background.setTypeface(Typeface.DEFAULT_BOLD);
                background.setLineSpacing(0.0f, 0.8f);
                messageTextRes = R.string.group_mag_edu_text;
                break;
            case 1:
                // Pages 1 to 3 share one layout and differ only in their image and message.
                view = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card02.jpg");
                messageTextRes = R.string.group_mag_inspiration1;
                break;
            case 2:
                view = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card03.jpg");
                messageTextRes = R.string.group_mag_inspiration2;
                break;
            case 3:
                view = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card04.jpg");
                messageTextRes = R.string.group_mag_inspiration3;
                break;
            default:
                // Guards the page count: position 4 or above, or a negative position, never yields
                // a view.
                throw new IllegalArgumentException("Trying to create view for non-existent position " + position);
        }
        ((ContributorGetStartedView) view.main).message.setText(messageTextRes);
        // The page is added to the container before it is returned, as PagerAdapter expects from
        // instantiateItem.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
