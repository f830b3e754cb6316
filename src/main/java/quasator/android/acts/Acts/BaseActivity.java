package quasator.android.acts.Acts;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, whose pages are support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
