/*
 * Builds in code a vertical column of a title, a description, an email field and a subscribe
 * button; create is the public way to get one. A click checks the address, then posts it to the
 * server with the list name and from. The callback then updates the field and the button on the UI
 * thread. The button stays off while a request is out, so one tap sends one request.
 */
package flipboard.gui;

import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offers a user without an account a newsletter by email: its title and description, a field for
 * the address and a subscribe button, which sends the address to the server. Once subscribed the
 * field and button are turned off; a failure leaves them for another try.
 */
public class EmailSubscriptionView extends LinearLayout implements View.OnClickListener {
    final FlipboardActivity activity;
    final String list;
    final String from;
    final FLEditText email;
    final Button subscribe;

    EmailSubscriptionView(FlipboardActivity activity, String title, String body, String from) {
        super(activity);
        this.activity = activity;
        // The title doubles as the list name sent with the subscription.
        this.list = title;
        this.from = from;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewUtils.dpToPx(24, activity);
        setPadding(padding, padding, padding, padding);

        FLTextView titleView = new FLTextView(activity);
        titleView.setText(title);
        titleView.setTextSize(22);
        addView(titleView);
        FLTextView bodyView = new FLTextView(activity);
        bodyView.setText(body);
        addView(bodyView);
        email = new FLEditText(activity);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(email, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subscribe = new FLButton(activity);
        subscribe.setText(R.string.subscribe_button);
        subscribe.setOnClickListener(this);
        addView(subscribe);
    }

    /**
     * The subscription offer for the newsletter named {@code title}; {@code from} names the screen
     * that shows it.
     */
    public static View create(FlipboardActivity activity, String title, String body, String from) {
        return new EmailSubscriptionView(activity, title, body, from);
    }

    @Override
    public void onClick(View view) {
        // Trimmed so that spaces around a pasted address don't fail the check.
        final String address = email.getText().toString().trim();
        // An address that doesn't match the platform's email pattern puts an error on the field
        // and sends nothing, and the button stays enabled.
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            email.setError(getResources().getString(R.string.generic_social_error_message_generic));
            return;
        }
        // Turned off before posting so that repeated taps can't send the address again while the
        // request is out.
        subscribe.setEnabled(false);
        // A LinkedHashMap keeps the form fields in the order email, list, from.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", address);
        form.put("list", list);
        form.put("from", from);
        FlipboardManager.instance.getFlap().post("v1/flipboard/subscribeEmail/{uid}", form, FLObject.class, new FlapCallback() {
            @Override
            public void notifySuccess(Object result) {
                // post runs the change on the view's UI thread, whichever thread the callback
                // comes in on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The button has been off since the click, so after success neither the
                        // field nor the button can be used again.
                        email.setEnabled(false);
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Turned back on so the user can try again; the typed address stays in the
                        // field.
                        subscribe.setEnabled(true);
                        ToastUtil.showError(activity, getResources().getString(R.string.generic_social_error_message_generic));
                    }
                });
            }
        });
    }
}
