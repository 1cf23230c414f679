/*
 * Gates app launch behind a PIN screen. verify checks the typed PIN, stores it as "last_used" in
 * the manager's preferences, finishes the host activity and starts LaunchActivity. If the fragment
 * is destroyed without a successful check, onDestroy shuts the manager down.
 */
package flipboard.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;

public class PinFragment extends BaseFragment {

    @Bind(R.id.pin_input)
    FLEditText input;

    /**
     * Set only after a valid PIN; onDestroy reads it to decide whether to shut down.
     */
    private boolean verified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reportView = inflater.inflate(R.layout.pin_screen, container, false);
        ButterKnife.bind(this, reportView);
        return reportView;
    }

    @OnClick(R.id.pin_submit)
    public void verify(View v) {
        String pin = String.valueOf(input.getText());
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && pin != null && FlipboardManager.isValidPin(pin)) {
            FlipboardManager.instance.prefs.edit().putString("last_used", pin).apply();
            ToastUtil.showSuccess(activity, "Nicely done");
            // Set before finish(), so onDestroy, which follows finishing, sees success and leaves
            // the manager running.
            verified = true;
            activity.finish();
            activity.startActivity(new Intent(activity, LaunchActivity.class));
            ViewUtils.hideKeyboard(activity);
        } else {
            ToastUtil.showError(activity, "That's not valid");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exit other than a valid PIN, such as navigating back, shuts the manager down.
        if (!verified) {
            FlipboardManager.instance.shutdown();
        }
    }


    public static Fragment newInstance() {
        return new PinFragment();
    }
}
