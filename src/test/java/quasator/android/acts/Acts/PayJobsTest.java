package quasator.android.acts.Acts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;
import apiserver.Host;
import making.mf.com.mmlib.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @BeforeClass
    public static void host() {
        Host.server();
    }

    static void run(int ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
    }

    static void dump(String tag, Activity a) {
        StringBuilder b = new StringBuilder(); collect(a.getWindow().getDecorView(), b);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) { b.append(" DIALOG:"); collect(d.getWindow().getDecorView(), b); }
        System.out.println("### " + tag + " toast=" + ShadowToast.getTextOfLatestToast() + " :" + b);
    }
    static void collect(View v, StringBuilder texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    @Test
    public void explore3() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        libs.im.com.build.model.UserModel.getInstance().setPushStatus(new com.google.gson.Gson().fromJson("{\"paySupport\":1}", plugin.im.entity.entity.data.struct.PushResult.class));
        Activity host = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        mmr.mmq.com.dialog.dialog.VipDialog vd = new mmr.mmq.com.dialog.dialog.VipDialog(host);
        vd.showMsg("开通VIP可解除聊天限制");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pay_ok).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        Activity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        run(1500);
        dump("pre", pay);
        pay.findViewById(R.id.ll_pay_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (Host.server().pay.orders.isEmpty()) Thread.sleep(10);
        Host.server().pay.orders.values().forEach(o -> o.paid = true);
        run(2000);
        dump("wxsdk", pay);
        System.out.println("### next " + shadowOf(pay).getNextStartedActivity());
        pay.onBackPressed(); run(300);
        System.out.println("### page " + ((android.support.v4.view.ViewPager) pay.findViewById(R.id.viewpager)).getCurrentItem());
        for (String l : Host.server().log) if (l.contains("pay")) System.out.println("### log " + l);
    }

    @Test
    public void explore2() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        Activity home = Robolectric.buildActivity(MomoAct.class).setup().get();
        run(2000);
        ((RadioGroup) home.findViewById(R.id.home_radiogroup)).check(R.id.menu_me_id);
        run(1000);
        home.findViewById(R.id.tv_status_gift).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity w = Robolectric.buildActivity(WithdrawActivity.class, open).setup().get();
        run(1500);
        dump("gift", w);
        for (int i = 0; i < 5; i++) {
            w.findViewById(R.id.iv_gift_0 + 0).getClass();
            int[] ids = {R.id.iv_gift_0, R.id.iv_gift_1, R.id.iv_gift_2, R.id.iv_gift_3, R.id.iv_gift_4};
            w.findViewById(ids[i]).performClick();
            run(1000);
            dump("draw" + i, w);
            Dialog d = ShadowDialog.getLatestDialog(); if (d != null) d.dismiss();
        }
        w.findViewById(R.id.tv_gift_withdraw).performClick();
        run(1000);
        dump("withdraw", w);
        w.findViewById(R.id.tv_with_submit).performClick();
        run(300);
        dump("submit", w);
        for (String l : Host.server().log) if (l.contains("red-packet")) System.out.println("### log " + l);
    }

    @Test
    public void explore() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        Activity home = Robolectric.buildActivity(MomoAct.class).setup().get();
        run(2000);
        ((RadioGroup) home.findViewById(R.id.home_radiogroup)).check(R.id.menu_me_id);
        run(1000);
        dump("me", home);
        home.findViewById(R.id.tv_status_check).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        System.out.println("### open " + open);
        Activity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        run(1500);
        dump("pay", pay);
        pay.findViewById(R.id.tv_pay_0).performClick();
        run(1500);
        dump("order", pay);
        pay.findViewById(R.id.ll_pay_wx).performClick();
        run(2000);
        dump("wx", pay);
        System.out.println("### next " + shadowOf(pay).getNextStartedActivity());
        pay.findViewById(R.id.ll_pay_aly).performClick();
        run(1000);
        dump("aly", pay);
        for (String l : Host.server().log) if (l.contains("pay")) System.out.println("### log " + l);
        // server paid notice
        Host.server().pay.orders.values().forEach(o -> o.paid = true);
        Host.server().im.queuePayNotice(u.id, "支付成功", "2");
        run(4000);
        dump("notice", pay);
        pay.onBackPressed();
        run(500);
        dump("back", pay);
        pay.findViewById(R.id.title_tv_1).performClick();
        run(500);
        dump("vip", pay);
        System.out.println("### page " + ((android.support.v4.view.ViewPager) pay.findViewById(R.id.viewpager)).getCurrentItem());
        pay.findViewById(R.id.tv_pay_server).performClick();
        run(500);
        dump("server", pay);
    }
}
