package flipboard.activities;

import flipboard.util.Callback2;

/**
 * Run against each section activity after the delay; closes every one except the activity that
 * asked.
 */
final class SectionActivity$3$1 implements Callback2 {
    final SectionActivity$3 outer;

    SectionActivity$3$1(SectionActivity$3 outer) {
        this.outer = outer;
    }

    @Override
    public final void invoke(Object object) {
        SectionActivity activity = (SectionActivity) object;
        if (activity != this.outer.activity) {
            activity.finish();
        }
    }
}
