package quasator.android.acts.Acts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Calendar;

import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.list.GuideFragment;

/**
 * Hosts the guide page (缘分推荐) that the recommended list opens once a day in place of the
 * welcome dialog, so opening it records the day as that dialog does.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        AbSharedUtil.putInt(this, "NotiWelcome", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, new GuideFragment()).commit();
    }
}
