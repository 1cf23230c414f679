package flipboard.activities;

/**
 * Signs the user in to another service, named by the "service" extra, as
 * {@link LoginActivity} does ("extra_usage_login_opened_from" says where from); RESULT_OK means
 * the user now has an account for it.
 */
public class ServiceLoginActivity extends LoginActivity {
}
