package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.home.PasswordFragment;

/**
 * Forgotten password: the password page in its reset mode (phone, SMS code, new password), with
 * the account typed on the login screen as the phone. It closes once the password is reset.
 */
public class ForgetActivity extends NoIMCheckAct {

    public static void launch(Context context, String account) {
        context.startActivity(new Intent(context, ForgetActivity.class).putExtra("account", account));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        if (savedInstanceState == null) {
            PasswordFragment fragment = new PasswordFragment();
            fragment.setTitle("重置登录密码");
            fragment.setPhone(getIntent().getStringExtra("account"));
            getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, fragment).commit();
        }
    }
}
