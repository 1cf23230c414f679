package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.PinFragment;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.toolbox.ViewUtils;

/**
 * Signs the user in to the app's account ("flipboard"), or to the service named by the "service"
 * extra. Signing in is a stand-in that asks no server: the name typed becomes the user's account
 * for the service on this device, and the result is RESULT_OK with the "service" and any
 * "extra_invite" given. With "extra_create_account" it offers to make the account instead, and a
 * switch to signing in, which ends with RESULT_CANCELED and the extra "result" = 101. With
 * "extra_pin" it shows the PIN screen instead.
 */
public class LoginActivity extends FlipboardActivity implements View.OnClickListener {
    public static final String EXTRA_CREATE_ACCOUNT = "extra_create_account";
    /** The result extra "result" that asks the caller to open sign-in instead. */
    public static final int RESULT_LOGIN_INSTEAD = 101;

    private FLEditText nameInput;
    private Button submitButton;
    private Button switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("extra_pin", false)) {
            setContentView(R.layout.fragment_container);
            // Only on a fresh start. On recreation the fragment manager restores the PIN fragment,
            // and a second add would stack two.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, PinFragment.newInstance(), "pin").commit();
            }
            // No name field or buttons exist in this mode, so onClick is never reached.
            return;
        }
        boolean createAccount = intent.getBooleanExtra(EXTRA_CREATE_ACCOUNT, false);
        int padding = ViewUtils.dpToPx(24, this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        nameInput = new FLEditText(this);
        nameInput.setSingleLine(true);
        content.addView(nameInput);
        submitButton = new Button(this);
        submitButton.setText(createAccount ? R.string.fl_account_create_button_title : R.string.login_button);
        submitButton.setOnClickListener(this);
        content.addView(submitButton);
        if (createAccount) {
            switchButton = new Button(this);
            switchButton.setText(R.string.login_button);
            switchButton.setOnClickListener(this);
            content.addView(switchButton);
        }
        setContentView(content);
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        // Outside create-account mode switchButton is null, so no view matches it.
        if (view == switchButton) {
            data.putExtra("result", RESULT_LOGIN_INSTEAD);
            setResult(RESULT_CANCELED, data);
            finish();
            return;
        }
        String name = nameInput.getText().toString().trim();
        // A name that is blank or only spaces is ignored and the screen stays open.
        if (name.length() == 0) {
            return;
        }
        String service = getService();
        UserService userService = new UserService();
        userService.service = service;
        // The one typed name is used as the id, screen name and display name.
        userService.userid = name;
        userService.screenname = name;
        userService.name = name;
        flipboardManager.user.saveAccount(new Account(userService));
        // Only signing in to the app's own account sets it up; other services are just saved.
        if ("flipboard".equals(service)) {
            flipboardManager.setupAccount();
        }
        data.putExtra("service", service);
        // Passed through unchanged, as null when not given.
        data.putExtra("extra_invite", getIntent().getStringExtra("extra_invite"));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The service signed in to: the "service" extra, or the app's own.
     */
    String getService() {
        String service = getIntent().getStringExtra("service");
        return service != null ? service : "flipboard";
    }

    @Override
    public String getPageName() {
        return "login";
    }
}
