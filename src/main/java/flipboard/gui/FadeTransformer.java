/*
 * Page transform that holds each page in place by cancelling its scroll offset and cross-fades it.
 * For example, offset 0.25 gives alpha 0.75, and a page one full page away or more is fully
 * hidden.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class FadeTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View view, float pos) {
        view.setTranslationX(((float) view.getWidth()) * (-pos));
        if (pos <= -1.0f || pos >= 1.0f) {
            view.setAlpha(0.0f);
        } else if (pos == 0.0f) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(1.0f - Math.abs(pos));
        }
    }
}
