/*
 * Shows one-off dialogs around app launch. scheduleLaunchChecks posts a delayed task that shows at
 * most one warning per run, checked in this order: device date not set, not optimised for China,
 * incompatible device. shouldShowWarning limits how often warnings appear, using timestamps and a
 * counter kept in prefs. A static flag stops a second check from being scheduled while one is
 * pending. The class also builds a sign-in link text and a gift dialog fed by ShareLinkUtil.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public final class LaunchDialogs {
    /**
     * Set when a check is posted and cleared only when the activity is inactive when the task
     * runs. After a run on an active activity it stays true, so later calls in the same process
     * schedule nothing.
     */
    static boolean scheduled;

    /**
     * Returns false if this key warned within seven days or any warning showed within one day;
     * 86400000 ms is one day. For example, after a "date" warning at day 0, "date" can show again
     * from day 7, and any other key from day 1. Returning true records both timestamps, so a true
     * result uses up the slot and the caller is expected to show the dialog.
     */
    static boolean shouldShowWarning(String warningKey) {
        long now = System.currentTimeMillis();
        // A stored 0 is the default and means the key never warned, which the then > 0 test passes
        // through.
        long then = FlipboardManager.instance.prefs.getLong("warned_" + warningKey, 0);
        if (then > 0 && now < then + 86400000L * 7) {
            return false;
        }
        then = FlipboardManager.instance.prefs.getLong("warned_last", 0);
        if (then > 0 && now < then + 86400000L) {
            return false;
        }

        if (warningKey.equals("china")) {
            int displayed_times = FlipboardManager.instance.prefs.getInt("state_not_optimized_for_china_displayed", 0);
            // The count is checked before it is incremented, so "china" can return true at most
            // twice: counts 0 and 1 pass, and count 2 blocks it.
            if (displayed_times >= 2) {
                return false;
            }
            FlipboardManager.instance.prefs.edit().putInt("state_not_optimized_for_china_displayed", displayed_times + 1).apply();
        }

        FlipboardManager.instance.prefs.edit().putLong("warned_last", now).putLong("warned_" + warningKey, now).apply();
        return true;
    }

    public static void showDateNotSetDialog(FlipboardActivity activity) {
        ConfirmDialog cd = new ConfirmDialog();
        cd.setPositiveButton(R.string.ok_button);
        cd.setMessage(R.string.date_not_set);
        cd.show(activity.getSupportFragmentManager(), "date");
    }

    public static void showNoNetworkDialog(FlipboardActivity activity) {
        ConfirmDialog cd = new ConfirmDialog();
        cd.setPositiveButton(R.string.ok_button);
        cd.setMessage(R.string.network_not_available);
        cd.show(activity.getSupportFragmentManager(), "no_network");
    }

    /**
     * show first launch dialogs
     */
    public static void showFirstLaunchDialogs(final FlipboardActivity activity) {

        // The flag is removed before the dialog is built, so the smartlink message appears only
        // once.
        if (FlipboardManager.instance.prefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            // first launch after fetching smartlink
            FlipboardManager.instance.prefs.edit().remove("show_firstlaunch_smartlink_message").apply();
            ConfirmDialog cd = new ConfirmDialog();
            cd.setTitle(R.string.first_launch_get_started_button);
            cd.setMessage(R.string.first_launch_after_smartlink_message);
            cd.setPositiveButton(R.string.ok_button);
            cd.cancelable = false;
            cd.listener = new ActionSheetListener() {
                @Override
                public void onPositiveButtonClicked(DialogFragment dialog) {
                    super.onPositiveButtonClicked(dialog);
                    // Launch checks start 300 ms after the user confirms the smartlink message;
                    // without that message they start after 1500 ms.
                    scheduleLaunchChecks(activity, 300);
                }
            };
            cd.show(activity.getSupportFragmentManager(), "smartlink_message");
        } else {
            scheduleLaunchChecks(activity, 1500);
        }
    }


    public static void scheduleLaunchChecks(final FlipboardActivity activity, final long delay) {
        if (!scheduled) {
            scheduled = true;
            FlipboardManager.instance.postDelayed(delay, new Runnable() {
                @Override
                public void run() {

                    // Clearing the flag lets a later activity schedule the checks again.
                    if (!activity.isActive) {
                        scheduled = false;
                    } else if (!FlipboardApplication.instance.isDateSet() && shouldShowWarning("date")) {
                        ConfirmDialog cd = new ConfirmDialog();
                        cd.setPositiveButton(R.string.ok_button);
                        cd.setMessage(R.string.date_not_set);
                        cd.show(activity.getSupportFragmentManager(), "date");
                    } else if (!FlipboardManager.instance.debugBuild
                            && (FlipboardManager.instance.countryCode != null && FlipboardManager.instance.countryCode.equals("cn"))
                            && shouldShowWarning("china")) {
                        ConfirmDialog cd = new ConfirmDialog();
                        String notOptimizedText = activity.getResources().getString(R.string.not_optimized_for_china);
                        final String downloadUrl = FlipboardManager.instance.getConfigSetting().AppDownloadURLChina;
                        // With a configured download URL, the message is extended, the positive
                        // button opens that URL in an ACTION_VIEW intent, and a cancel button is
                        // added. Without one, only an OK button is shown.
                        if (downloadUrl != null) {
                            notOptimizedText += (" " + activity.getResources().getString(R.string.not_optimized_for_china_download_message));
                            cd.positiveButtonText = activity.getString(R.string.not_optimized_for_china_download_button);
                            cd.listener = new ActionSheetListener() {
                                @Override
                                public void onPositiveButtonClicked(DialogFragment dialog) {
                                    super.onPositiveButtonClicked(dialog);
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                }
                            };
                            cd.setNegativeButton(R.string.cancel_button);
                        } else {
                            cd.setPositiveButton(R.string.ok_button);
                        }
                        cd.message = notOptimizedText;
                        cd.show(activity.getSupportFragmentManager(), "china");
                    } else if (!FlipboardApplication.instance.isCompatible && shouldShowWarning("compat")) {
                        ConfirmDialog cd = new ConfirmDialog();
                        cd.setPositiveButton(R.string.ok_button);
                        cd.setMessage(R.string.incompatible_device);
                        cd.show(activity.getSupportFragmentManager(), "incompatible");
                    }

                }
            });
        }
    }

    public static void setSwipeUpSignInText(final TextView textView, final View.OnClickListener onClickListener) {
        String beforeLink = FlipboardApplication.instance.getString(R.string.first_launch_swipe_up_or_sign_in);
        String link = FlipboardApplication.instance.getString(R.string.login_button);

        // Fills the link label into the localised sentence.
        String text = Format.format(beforeLink, link);

        SpannableString newText = new SpannableString(text);
        final ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onClickListener != null) {
                    onClickListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        // Assumes the label ends the formatted string. For example, with "Swipe up or Sign in" (19
        // characters) and "Sign in" (7), the span covers 12 to 19. If a translation puts the label
        // elsewhere, the colour and click span land on other characters.
        int spanStart = text.length() - link.length();
        newText.setSpan(new ForegroundColorSpan(FlipboardApplication.instance.getResources().getColor(R.color.text_link_blue))
                , spanStart, spanStart + link.length(), 0);
        newText.setSpan(clickSpan
                , spanStart, spanStart + link.length(), 0);


        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(newText, TextView.BufferType.SPANNABLE);
        // Taps anywhere on the TextView also run the span's action, so the whole view acts as the
        // sign-in link.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSpan.onClick(view);
            }
        });
    }

    /**
     * Returns null when the response fails isSuccessfulResponse or receiveGiftOfFlipboard returns
     * null, so callers must check for null. A non-null result means the gift section was already
     * added before the dialog is shown.
     */
    public static ConfirmDialog createGiftOfFlipboardDialog(final FlipboardActivity activity, LengthenURLResponse urlResponse) {
        ConfirmDialog cd = null;

        if (ShareLinkUtil.isSuccessfulResponse(urlResponse)) {
            final Pair<Intent, GiftOfFlipboardObject> p = ShareLinkUtil.receiveGiftOfFlipboard(activity, urlResponse.result.branch_share, "first_launch");
            if (p != null) {
                cd = new ConfirmDialog();
                String confirmDialogTitle = Format.format(activity.getString(R.string.receive_gift_of_flipboard_cover_title), p.second.original.sectionTitle);
                cd.cancelable = false;
                cd.title = confirmDialogTitle;
                cd.setMessage(R.string.receive_gift_of_flipboard_cover_description);
                cd.setPositiveButton(R.string.ok_button);
                cd.listener = new ActionSheetListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialog) {
                        // Opens the gift section and finishes the current activity; super is not
                        // called here.
                        activity.startActivity(p.first);
                        activity.finish();
                    }

                    @Override
                    public void onNegativeClicked(DialogFragment dialog) {
                        // Clears the stored flip-it redirect pref.
                        FlipboardManager.instance.prefs.edit().remove("key_playstore_flipit_redirect").apply();
                    }
                };
            }
        }

        return cd;
    }

}
