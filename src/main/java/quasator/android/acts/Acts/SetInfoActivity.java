/*
 * Hosts the settings pages as fragments in one container, choosing the first page from the
 * "ShowRule" intent extra. The settings, data and bind fragments send numbered messages to
 * mHandler, which shows another fragment, handles a finished phone binding, or ends the screen
 * with a logout result. Activity results and the Back key are passed on to the fragments.
 */
package quasator.android.acts.Acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.List;

import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;
import mmr.mmq.com.frags.frags.home.AboutFragment;
import mmr.mmq.com.frags.frags.home.BindFragment;
import mmr.mmq.com.frags.frags.home.DataFragment;
import mmr.mmq.com.frags.frags.home.FeedbackFragment;
import mmr.mmq.com.frags.frags.home.MsgFragment;
import mmr.mmq.com.frags.frags.home.SettingFragment;

public class SetInfoActivity extends CheckPermissionsActivity{

    private FragmentManager mManager;
    private SettingFragment setFragment;
    private DataFragment dataFragment;
    private FeedbackFragment feedbackFragment;
    private BindFragment bindFragment;
    private MsgFragment msgFragment;
    private AboutFragment aboutFragment;

    private UserModel mModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        mModel = UserModel.getInstance();
        initFrags();
    }

    /**
     * All fragments are created at once and kept for the activity's lifetime, so each handler case
     * reuses the same instance.
     */
    private void initFrags(){
        mManager = getSupportFragmentManager();
        setFragment = new SettingFragment();
        setFragment.setListener(mHandler);
        dataFragment = new DataFragment();

        dataFragment.setListener(mHandler);
        // The data fragment receives the current user info now, at creation, not when it is later
        // shown.
        dataFragment.setInfo(mModel.getUserInfo());
        dataFragment.setGenderShow(true);
        feedbackFragment = new FeedbackFragment();
        msgFragment = new MsgFragment();
        aboutFragment = new AboutFragment();

        bindFragment = new BindFragment();
        bindFragment.setListener(mHandler);
        if (getIntent() != null && getIntent().getBooleanExtra("ShowRule", false)){
            // Type 16 is the same page that message 2014 opens; with ShowRule set, the settings
            // fragment is never added at start.
            msgFragment.setType(16);
            mManager.beginTransaction()
                    .add(R.id.ll_user_main, msgFragment)
                    .commit();
        }else {
            mManager.beginTransaction()
                    .add(R.id.ll_user_main, setFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> list = mManager.getFragments();
        // Goes from the most recently added fragment back to the first, and passes the result only
        // to fragments that are EventFragment instances.
        for (int i = list.size() - 1; i >= 0; i--){
            if (list.get(i) instanceof EventFragment){
                list.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){
            // While the data fragment is visible it may take Back for itself; when onKeydown
            // returns true, the activity does not close.
            if(dataFragment.isVisible() && dataFragment.onKeydown()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2005: //资料
                    dataFragment.show(mManager, R.id.ll_user_main, "5");
                    break;
                case 2009: //反馈界面
                    feedbackFragment.show(mManager, R.id.ll_user_main,"11");
                    break;
                case 2007: //绑定
                    bindFragment.show(mManager, R.id.ll_user_main,"7");
                    break;
                case 2010: //消息
                    msgFragment.setType(12);
                    msgFragment.show(mManager, R.id.ll_user_main,"12");
                    break;
                case 2011: //关于
                    aboutFragment.show(mManager, R.id.ll_user_main,"13");
                    break;

                // obj carries the bound phone number; a message without one is ignored and the
                // screen stays on the bind page.
                case 2101:
                    //绑定成功 再到我设置界面中
                    if (msg.obj != null) {
                        setFragment.setPhone(msg.obj.toString());
                        Toast.makeText(SetInfoActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                        // Marks the cached user info as not ready after the phone changes, and
                        // popBackStack then returns to the settings page.
                        UserModel.getInstance().setInfoReady(false);
                        mManager.popBackStack();
                    }
                    break;

                case 2104: //退出登录
                    // Result code 1 with the "ActionLogout" action tells the caller that the user
                    // logged out.
                    setResult(1, new Intent("ActionLogout"));
                    finish();
                    break;

                case 2012:
                    msgFragment.setType(14);
                    msgFragment.show(mManager, R.id.ll_user_main,"14");
                    break;

                case 2013:
                    msgFragment.setType(15);
                    msgFragment.show(mManager, R.id.ll_user_main,"15");
                    break;

                case 2014:
                    msgFragment.setType(16);
                    msgFragment.show(mManager, R.id.ll_user_main,"16");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that none reach fragments or call finish after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
