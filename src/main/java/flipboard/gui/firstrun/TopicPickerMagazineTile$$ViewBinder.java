/*
 * Binds a TopicPickerMagazineTile's image, mask, title and check-mark views from the ids in the
 * given source, and reads two colour resources into int fields. Unbinding clears only the view
 * references.
 */
package flipboard.gui.firstrun;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class TopicPickerMagazineTile$$ViewBinder<T extends TopicPickerMagazineTile> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.backgroundImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'"), R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'");
        target.backgroundImageMaskView = (View) finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image_mask, "field 'backgroundImageMaskView'");
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_picker_magazine_tile_title, "field 'titleView'"), R.id.topic_picker_magazine_tile_title, "field 'titleView'");
        target.checkedView = (View) finder.findRequiredView(source, R.id.topic_picker_magazine_tile_checked, "field 'checkedView'");
        // Colours are read from the source's resources once per bind, so a tile keeps the values
        // it was bound with.
        Resources resources = finder.getContext(source).getResources();
        target.colorDarkeningMaskGray40 = resources.getColor(R.color.image_foreground_darkening_gray_40);
        target.colorGrayMedium = resources.getColor(R.color.gray_medium);
    }

    /**
     * The colour ints are left unchanged, because only the view references are cleared.
     */
    @Override
    public void unbind(T target) {
        target.backgroundImageView = null;
        target.backgroundImageMaskView = null;
        target.titleView = null;
        target.checkedView = null;
    }
}
