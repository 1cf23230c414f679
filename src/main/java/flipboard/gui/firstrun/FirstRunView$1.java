package flipboard.gui.firstrun;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import flipboard.activities.LoginActivity;

/**
 * The sign-in link on the first-run cover: opens the sign-in screen.
 */
final class FirstRunView$1 implements View.OnClickListener {
    final FirstRunView view;
    final Context context;

    FirstRunView$1(FirstRunView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        view.stopFlipping();
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
