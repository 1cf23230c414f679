/*
 * Rx action that ignores its value and toasts the compose_upload_failed_title string on the
 * activity returned by SectionFragment.access$5600.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.gui.ToastUtil;

final class SectionFragment$42 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$42(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void call(Object value) {
        ToastUtil.showToast(SectionFragment.access$5600(this.fragment), this.fragment.getString(R.string.compose_upload_failed_title));
    }
}
