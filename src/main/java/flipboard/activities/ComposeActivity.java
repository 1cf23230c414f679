/*
 * Hosts a compose fragment under a toolbar and asks for confirmation before unsaved changes are
 * left behind. onCreate adds the fragment with tag "compose" on first creation and finds it again
 * by that tag after a restore. Back press and requestClose both go through confirmDiscard when the
 * fragment reports unsaved changes, and run the base back handling only on OK. finish returns the
 * accumulated active time as the result.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.service.UsageTracker;

public class ComposeActivity extends FlipboardActivity {
    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    ComposeFragment composeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When already finishing or recreated, saved state is dropped and setup is skipped;
        // composeFragment then stays null, so send and back simply fall through.
        if (this.isFinishing() || recreated) {
            super.onCreate(null);
            return;
        }
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.background_light);
        setContentView(R.layout.fragment_container_with_toolbar);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setDividerEnabled(true);

        // The fragment is added only on first creation; after a restore it is found by tag, so it
        // is not added twice.
        if (savedInstanceState == null) {
            composeFragment = new ComposeFragment();
            composeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, composeFragment, "compose")
                    .commit();
        } else {
            composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracker.instance.logEvent("composeViewShown");
    }

    /**
     * Delegates to the fragment, doing nothing when there is none.
     */
    public void send(View view) {
        if (composeFragment != null) {
            composeFragment.send();
        }
    }

    @Override
    public void onBackPressed() {
        if (composeFragment != null && composeFragment.hasUnsavedChanges()) {
            confirmDiscard(new Runnable() {
                @Override
                public void run() {
                    ComposeActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void requestClose() {
        final Runnable finishActivity = new Runnable() {
            @Override
            public void run() {
                ComposeActivity.super.onBackPressed();
            }
        };

        if (composeFragment != null && composeFragment.hasUnsavedChanges()) {
            confirmDiscard(finishActivity);
        } else {
            finishActivity.run();
        }
    }

    /**
     * The runnable runs only on the positive button; cancel just dismisses the dialog.
     */
    final void confirmDiscard(final Runnable runnable) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.compose_clear_title);
        confirmDialog.setMessage(R.string.compose_clear_msg);
        confirmDialog.setNegativeButton(R.string.cancel_button);
        confirmDialog.setPositiveButton(R.string.ok_button);
        confirmDialog.listener = new ActionSheetListener() {
            @Override
            public void onPositiveButtonClicked(android.support.v4.app.DialogFragment fragment) {
                runnable.run();
            }
        };
        confirmDialog.show(getSupportFragmentManager(), "data_loss");
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // Total active time is the stored activeTime plus time since activeSince when that is set,
        // e.g. 5000 + 2000 elapsed = 7000 ms.
        long time = activeTime;
        if (activeSince > 0) {
            time += System.currentTimeMillis() - activeSince;
        }
        result.putExtra("extra_result_active_time", time);
        setResult(RESULT_OK, result);

        super.finish();
    }

    @Override
    public final String getPageName() {
        return "compose";
    }
}
