package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.ToastUtil;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineTask;
import flipboard.service.FlapCallback;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtils;

/**
 * A magazine's settings. For one of the user's magazines ("sid") the user changes its title and
 * whether it is private (a toggle left as it was keeps its visibility), and saving sends them to
 * the server; leaving ends with RESULT_CANCELED, on which the magazine is fetched again. Without
 * "sid" it makes a new magazine from the title typed ("extra_group_magazine" for one others may
 * contribute to) and ends with RESULT_OK and its id as "extra_created_magazine_id". A blank title
 * is not sent.
 */
public class MagazinePreferencesActivity extends FlipboardActivity implements View.OnClickListener {
    static final String EXTRA_GROUP_MAGAZINE = "extra_group_magazine";

    private FLEditText titleInput;
    private CheckBox privateToggle;
    Section section;
    private Magazine magazine;

    /**
     * The intent for the section's settings, or null when it is not a magazine of the user's.
     */
    public static Intent createIntent(Section section, FlipboardActivity activity) {
        // Null for a missing section, a section that is not a magazine, or a magazine another user
        // owns.
        if (section == null || !section.isMagazine() || !section.isOwnedBy(activity.flipboardManager.user)) {
            return null;
        }
        Intent intent = new Intent(activity, MagazinePreferencesActivity.class);
        intent.putExtra("sid", section.descriptor.remoteid);
        return intent;
    }

    /**
     * The intent that makes a new magazine.
     */
    public static Intent createNewMagazineIntent(Context context, String navFrom, boolean group) {
        Intent intent = new Intent(context, MagazinePreferencesActivity.class);
        intent.putExtra(EXTRA_GROUP_MAGAZINE, group);
        intent.putExtra("extra_usage_login_opened_from", navFrom);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = ViewUtils.dpToPx(16, this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        String sectionId = getIntent().getStringExtra("sid");
        // Without "sid" the screen makes a new magazine and shows no private toggle.
        if (sectionId != null) {
            section = flipboardManager.user.getSection(sectionId);
            magazine = flipboardManager.user.getMagazineByRemoteId(sectionId);
            // An unknown id closes the screen before any view is built, with RESULT_CANCELED.
            if (section == null || magazine == null) {
                finish();
                return;
            }
        }
        titleInput = new FLEditText(this);
        titleInput.setSingleLine(true);
        content.addView(titleInput);
        if (magazine != null) {
            titleInput.setText(magazine.title);
            privateToggle = new CheckBox(this);
            privateToggle.setText(R.string.magazine_private);
            // Only "private" starts checked, so "group" and "public" both start unchecked.
            privateToggle.setChecked("private".equals(magazine.magazineVisibility));
            content.addView(privateToggle);
        }
        Button done = new Button(this);
        done.setText(R.string.done_button);
        done.setOnClickListener(this);
        content.addView(done);
        setContentView(content);
    }

    @Override
    public void onClick(View view) {
        String title = titleInput.getText().toString().trim();
        // A blank title does nothing, and the button stays enabled.
        if (title.length() > 0 && magazine != null) {
            // Disabled so a second tap cannot send again while the reply is pending. It is enabled
            // again on failure.
            view.setEnabled(false);
            String visibility = privateToggle.isChecked() ? "private" : "public";
            // A toggle left as it was keeps the magazine's visibility, a group magazine's too.
            if (magazine.magazineVisibility != null
                    && privateToggle.isChecked() == "private".equals(magazine.magazineVisibility)) {
                // Example: a "group" magazine with the toggle left unchecked stays "group", while
                // checking it sends "private".
                visibility = magazine.magazineVisibility;
            }
            flipboardManager.getFlap().editMagazine(magazine.magazineTarget, title, visibility,
                    new SaveMagazineCallback(this, view));
        } else if (title.length() > 0) {
            view.setEnabled(false);
            // A new magazine is "group" or "public", never "private".
            String visibility = getIntent().getBooleanExtra(EXTRA_GROUP_MAGAZINE, false) ? "group" : "public";
            new CreateMagazineTask(flipboardManager, flipboardManager.user)
                    .createMagazine(title, visibility, null, new SaveMagazineCallback(this, view));
        }
    }

    @Override
    public String getPageName() {
        return "magazine_preferences";
    }

    /**
     * The reply to making or changing a magazine. A new magazine joins the user's and its id goes back
     * to the caller; a changed one replaces the user's copy and its section is marked to be fetched
     * again. A failure is shown and the button can be tapped again.
     */
    static final class SaveMagazineCallback implements FlapCallback, Runnable {
        final MagazinePreferencesActivity activity;
        final View button;
        private Magazine magazine;

        SaveMagazineCallback(MagazinePreferencesActivity activity, View button) {
            this.activity = activity;
            this.button = button;
        }

        @Override
        public void notifySuccess(Object result) {
            // A reply without a "magazine" object leaves magazine null and is handled as a
            // failure.
            FLObject reply = ((FLObject) result).getObject("magazine");
            magazine = reply != null ? JsonUtils.fromString(reply.toString(), Magazine.class) : null;
            // Only a new magazine is added to the user's here, on the reply's thread. A changed
            // one is updated in run().
            if (magazine != null && activity.section == null) {
                activity.flipboardManager.user.addMagazine(magazine);
            }
            // Views and the screen's result are touched only on the main thread.
            activity.flipboardManager.postOnMainThread(this);
        }

        @Override
        public void notifyFailure(String message) {
            // magazine stays null, so run() takes the failure path.
            activity.flipboardManager.postOnMainThread(this);
        }

        @Override
        public void run() {
            if (magazine == null) {
                button.setEnabled(true);
                ToastUtil.showError(activity, activity.getString(R.string.please_try_again_later));
                return;
            }
            if (activity.section != null) {
                activity.flipboardManager.user.updateMagazine(magazine);
                activity.section.needsRefresh = true;
            } else {
                Intent data = new Intent();
                data.putExtra("extra_created_magazine_id", magazine.remoteid);
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }
}
