/*
 * An Action1 whose call ignores its argument and shows a four-page contributor education pager in
 * the activity's bottom sheet. It wires an EducationPageListener to a shared seenPages array, so
 * each page logs one display event per showing. While the sheet is up, it swaps the content view's
 * background to a light colour and gives the old drawable to SheetStateListener, which restores it
 * on hide. Finally it records in preferences that the education has been seen.
 */
package flipboard.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.PagerIndicatorStrip;
import flipboard.gui.hints.ContributorEducationPagerAdapter;
import flipboard.service.FlipboardManager;

import rx.functions.Action1;

public final class ContributorEducation implements Action1<Object> {
    final FlipboardActivity activity;

    public ContributorEducation(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void call(Object obj) {
        // Inflates against the sheet layout only to get matching layout params. The view is not
        // attached here because showWithSheetView adds it.
        View view = this.activity.getLayoutInflater().inflate(R.layout.education_contributor, this.activity.bottomSheetLayout, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.education_viewpager);
        viewPager.setAdapter(new ContributorEducationPagerAdapter(this.activity));
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.activity.getResources().getDimensionPixelSize(R.dimen.education_height)));
        PagerIndicatorStrip pagerIndicatorStrip = (PagerIndicatorStrip) view.findViewById(R.id.education_indicator);
        // The indicator count and the seenPages size are both 4 and must match the adapter's page
        // count, since a page position above 3 would index past seenPages.
        pagerIndicatorStrip.setIndicatorCount(4);
        boolean[] seenPages = new boolean[4];
        ViewPager.OnPageChangeListener pageListener = new EducationPageListener(this, pagerIndicatorStrip, seenPages);
        viewPager.addOnPageChangeListener(pageListener);
        // Called by hand so that the first page is highlighted and logged when the sheet opens.
        pageListener.onPageSelected(0);
        this.activity.bottomSheetLayout.setPeekSheetTranslation(0.0f);
        this.activity.bottomSheetLayout.showWithSheetView(view);
        // The current background is captured before it is replaced, so SheetStateListener can put
        // it back.
        Drawable background = this.activity.getContentView().getBackground();
        this.activity.getContentView().setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.background_light)));
        this.activity.bottomSheetLayout.setOnSheetStateChangeListener(new SheetStateListener(this, background));
        // apply() stores the flag asynchronously.
        FlipboardManager.instance.prefs.edit().putBoolean("has_seen_contributor_education", true).apply();
    }
}
