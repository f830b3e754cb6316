/*
 * Hosts the account-security screen as a stack of fragments in the R.id.ll_user_main container,
 * starting with SafeFragment. Safe and bind fragments send message codes back through the shared
 * mHandler, which opens the phone-binding or password page or applies a newly bound phone number.
 * onCreate sets the layout before initFrags so the container exists when the first fragment is
 * added. Activity results are handed on to the EventFragment instances held by the fragment
 * manager.
 */
package quasator.android.acts.Acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.List;

import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;
import mmr.mmq.com.frags.frags.home.BindFragment;
import mmr.mmq.com.frags.frags.home.PasswordFragment;
import mmr.mmq.com.frags.frags.home.SafeFragment;

import plugin.im.entity.entity.data.entity.UserEntity;

public class InfoSafeActivity extends BaseActivity{

    private SafeFragment safeFragment;
    private BindFragment bindFragment;
    private PasswordFragment passwordFragment;
    private FragmentManager mManager;
    private UserModel mModel;

    /**
     * Code 2007 opens the bind page and code 2008 opens the password page, each in the main
     * container with tags "7" and "8". Code 2101 expects msg.obj to hold the newly bound phone
     * number.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2007://show phone binding page
                    bindFragment.show(mManager,R.id.ll_user_main,"7");
                    break;
                case 2008://show password page
                    passwordFragment.show(mManager,R.id.ll_user_main,"8");
                    break;
                case 2101://phone bound, msg.obj holds the phone number
                    // The new number goes to both the safe page and the password page, so the
                    // password page also sees the bound phone.
                    safeFragment.setInfo("",msg.obj.toString());
                    passwordFragment.setPhone(msg.obj.toString());
                    Toast.makeText(InfoSafeActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                    // Clears the info-ready flag on the shared UserModel, then popBackStack leaves
                    // the bind page and returns to the previous one.
                    UserModel.getInstance().setInfoReady(false);
                    mManager.popBackStack();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_frags);

        mModel = UserModel.getInstance();

        initFrags();
    }

    /**
     * Each fragment is created once and reused for every later show call. Only the safe and bind
     * pages get the handler, and only SafeFragment is added at first.
     */
    private void initFrags() {
        mManager = getSupportFragmentManager();

        // getUserInfo must return non-null here, because its getters are called directly.
        UserEntity info = mModel.getUserInfo();

        safeFragment = new SafeFragment();
        safeFragment.setListener(mHandler);
        safeFragment.setInfo(info.getWechat(),info.getPhone());

        bindFragment = new BindFragment();
        bindFragment.setListener(mHandler);

        passwordFragment = new PasswordFragment();
        passwordFragment.setPhone(info.getPhone());

        mManager.beginTransaction().add(R.id.ll_user_main,safeFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = mManager.getFragments();
        // Walks from the last fragment to the first, so the most recently added EventFragment
        // receives the result first. Fragments of other types are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof EventFragment) {
                fragments.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending messages so no fragment update runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
