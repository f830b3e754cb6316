/*
 * Robolectric tests drive the shop screen (PayActivity) and the red-packet screen
 * (WithdrawActivity) against the server from Host.server(). They click views, then check view
 * text, toasts, dialogs, the server's stored orders and packets, and its request log. The static
 * helpers split the work: paySupport sets the push status before the pay flow, and started drains
 * started intents until one matches a class name or action. toastAfter and draw click a view and
 * then wait with runUntil for a new toast or a showing dialog. Each test signs in through
 * MeJobsTest.signIn before opening a screen, and checks Host.server().pay after the screen acts.
 */
package quasator.android.acts.Acts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apiserver.Host;
import apiserver.PayRoutes;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UserModel;
import making.mf.com.mmlib.R;
import mmr.mmq.com.dialog.dialog.VipDialog;
import plugin.im.entity.entity.data.struct.PushResult;

import static apiserver.Host.logged;
import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shops and the red packets as a user runs them (jobs M16, M17). */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Red-packet tile view ids in screen order. draw and the tests pick tiles by position, so
     * TILES[6] is the seventh tile, the one the VIP test clicks after its six draws.
     */
    private static final int[] TILES = {R.id.iv_gift_0, R.id.iv_gift_1, R.id.iv_gift_2, R.id.iv_gift_3,
            R.id.iv_gift_4, R.id.iv_gift_5, R.id.iv_gift_6};

    @BeforeClass
    public static void host() {
        Host.server();
    }

    /**
     * Parses a lenient JSON literal that sets only paySupport, so every other PushResult field
     * keeps Gson's default; for example paySupport(0) parses {paySupport:0}. Callers set it before
     * the pay page opens.
     */
    private static void paySupport(int support) {
        UserModel.getInstance().setPushStatus(new Gson().fromJson("{paySupport:" + support + "}", PushResult.class));
    }

    /**
     * Returns null instead of throwing while the view is not yet in the layout, so runUntil
     * conditions can poll it.
     */
    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static String toastAfter(Activity a, int id) throws Exception {
        // The count is taken before the click, so the wait ends only on a toast shown by this
        // click, even if the last toast already had the same text.
        final int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        // A dismissed dialog stays the latest one in ShadowDialog, so only a showing dialog is
        // returned; this lets dialog() != null wait for a new dialog after the previous one was
        // closed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The next activity started with this class or action. */
    private static Intent started(String what) {
        // Consumes the started-activity queue in order and drops every intent whose action and
        // component class both differ from what. Dropped intents are gone for later calls, and the
        // result is null once the queue is empty.
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !what.equals(i.getAction()) && (i.getComponent() == null || !what.equals(i.getComponent().getClassName())));
        return i;
    }

    /** Opens a red packet and closes the dialog that shows its amount. */
    private static void draw(Activity gift, int tile) throws Exception {
        gift.findViewById(TILES[tile]).performClick();
        runUntil(() -> dialog() != null);
        // Dismissing here lets the next draw's wait see only its own dialog.
        dialog().dismiss();
    }

    @Test
    public void m16ShopOrderUnpaidAndTheServersNotice() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        paySupport(0);
        MessageModel.getInstance().logoutIM();
        // The tabs screen is opened after an IM logout with pay support 0. The Me tab's status
        // button is what leads to the pay page.
        Activity home = Robolectric.buildActivity(MomoAct.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.home_radiogroup)).check(R.id.menu_me_id);
        runUntil(() -> home.findViewById(R.id.tv_status_check) != null);
        home.findViewById(R.id.tv_status_check).performClick();
        // Robolectric records a start request without launching anything, so the intent the status
        // click queued is replayed into a new PayActivity.
        Activity pay = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class.getName())).setup().get();
        runUntil(() -> pay.findViewById(R.id.tv_pay_0) != null);
        pay.findViewById(R.id.tv_pay_0).performClick();
        runUntil(() -> pay.findViewById(R.id.tv_order_info) != null);
        assertEquals("订单详情：1000棒棒糖  100", text(pay, R.id.tv_order_info));

        // WeChat: the server makes the order, billing leaves it unpaid and the page says so
        assertEquals("支付未完成，请重新支付或联系客服", toastAfter(pay, R.id.ll_pay_wx));
        // The WeChat click opens a page through ACTION_VIEW. The last path segment of its URI is
        // the id under which the server stored the order.
        Intent page = started(Intent.ACTION_VIEW);
        PayRoutes.Order order = Host.server().pay.orders.get(page.getData().getLastPathSegment());
        // uid, type and paid are joined into one string so a failure shows all three; the tv_pay_0
        // product gives type 2 and the order is still unpaid.
        assertEquals(u.id + " 2 false", order.uid + " " + order.type + " " + order.paid);
        // The ll_pay_aly button answers with a toast asking that its app be installed.
        assertEquals("请确认支付宝已经安装！", toastAfter(pay, R.id.ll_pay_aly));

        // a payment notice pushed by the server refreshes the profile and reaches the pay page
        UserModel.getInstance().setInfoReady(false);
        // The server's IM pushes a payment notice to this user, and the test waits for the success
        // toast the pay page shows.
        Host.server().im.queuePayNotice(u.id, "充值成功", "2");
        runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("GET user/info/" + u.id) > 0);
    }

    @Test
    public void aDialogOpensItsProductsOrderAndAPaidOrderIsReported() throws Exception {
        MeJobsTest.signIn(1);
        paySupport(1);
        // A bare FragmentActivity hosts the VIP dialog, so the pay page can be reached only
        // through the dialog's pay button.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new VipDialog(host).showMsg("开通VIP可解除聊天限制");
        dialog().findViewById(R.id.iv_pay_ok).performClick();
        Activity pay = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class.getName())).setup().get();
        runUntil(() -> pay.findViewById(R.id.tv_order_info) != null);
        // The order info shows that the dialog's VIP product was selected on arrival.
        assertEquals("订单详情：3个月VIP  100", text(pay, R.id.tv_order_info));

        // the SDK's order; this test alone sets it paid before the page checks it
        int orders = Host.server().pay.orders.size();
        // The order count taken just before lets the sleep loop below stop once the server has
        // stored the order this click made.
        pay.findViewById(R.id.ll_pay_wx).performClick();
        // Idling the main looper runs the work the click posted. The server's order map is then
        // polled with plain sleeps.
        shadowOf(Looper.getMainLooper()).idle();
        while (Host.server().pay.orders.size() == orders) Thread.sleep(10);
        // Every stored order is set paid, not only the new one, so the page's check finds its
        // order paid whatever its id.
        for (PayRoutes.Order o : Host.server().pay.orders.values()) o.paid = true;
        runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one pay request is logged, and its parameters carry the pay type, the vipdialog
        // source and product type 4.
        assertEquals(1, logged("POST commodity/pay {pay_type=wechat, source=vipdialog, type=4}"));

        ListView buyers = (ListView) pay.findViewById(R.id.lv_order_buys);
        // Back on the order page moves the pager to item 1 instead of finishing the activity.
        pay.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) pay.findViewById(R.id.viewpager)).getCurrentItem());
        // the buyers' list of the order page left behind stays still
        int rows = buyers.getAdapter().getCount();
        // Host.run(5000) gives the buyers' list, left behind, time in which it could refresh; its
        // row count must not change.
        Host.run(5000);
        assertEquals(rows, buyers.getAdapter().getCount());
        pay.findViewById(R.id.tv_pay_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The customer-service page is the fragment tagged "14" in the support fragment manager,
        // and its title view holds the page title.
        TextView title = (TextView) ((FragmentActivity) pay).getSupportFragmentManager().findFragmentByTag("14").getView().findViewById(R.id.title_tv_0);
        assertEquals("在线客服", title.getText().toString());
    }

    @Test
    public void theShopsPagesWorkAfterTheScreenIsRecreated() throws Exception {
        MeJobsTest.signIn(1);
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // ll_user_main fragment used below is the rebuilt one.
        ActivityController<PayActivity> shop = Robolectric.buildActivity(PayActivity.class).setup().recreate();
        shop.get().getSupportFragmentManager().findFragmentById(R.id.ll_user_main).getView().findViewById(R.id.tv_pay_0).performClick();
        runUntil(() -> text(shop.get(), R.id.tv_order_info) != null);
        assertEquals("订单详情：1000棒棒糖  100", text(shop.get(), R.id.tv_order_info));
    }

    @Test
    public void m17DailyDrawAndBalance() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        // The POST count is taken before the screen opens, so the three draws below can be counted
        // exactly.
        int posts = logged("POST user/red-packet");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class);
        Activity gift = Robolectric.buildActivity(WithdrawActivity.class, open).setup().get();
        runUntil(() -> "0.0元".equals(text(gift, R.id.tv_gift_balance)));
        // a user who leaves before the balance comes
        int gets = logged("GET user/red-packet");
        // MeJobsTest.network(1000) is in force while a second screen runs its whole lifecycle. It
        // is reset to 0 only after that screen's balance GET is logged and Host.run(1000) has
        // passed, and then the first screen must still draw normally.
        MeJobsTest.network(1000);
        Robolectric.buildActivity(WithdrawActivity.class, open).create().start().stop().destroy();
        runUntil(() -> logged("GET user/red-packet") > gets);
        Host.run(1000);
        MeJobsTest.network(0);
        gift.findViewById(TILES[0]).performClick();
        runUntil(() -> dialog() != null);
        // The packet is read from the server after the first draw. money and today are in fen, and
        // dividing by 100f gives yuan; for example 37 fen prints as 0.37元.
        PayRoutes.Packet packet = Host.server().pay.packets.get(u.id);
        assertEquals("恭喜您～\n成功抽到" + packet.money / 100f + "元红包", ((TextView) dialog().findViewById(R.id.tv_dialog_result)).getText().toString());
        assertEquals(packet.today / 100f + "元", text(gift, R.id.tv_gift_balance));
        dialog().dismiss();

        // an opened tile stays opened; a man without VIP has three draws, then the VIP dialog
        gift.findViewById(TILES[0]).performClick();
        draw(gift, 1);
        draw(gift, 2);
        // The fourth tile opens the VIP dialog instead of drawing.
        gift.findViewById(TILES[3]).performClick();
        assertTrue(dialog().findViewById(R.id.tv_gift_vip).isShown());
        assertEquals(posts + 3, logged("POST user/red-packet"));
        assertEquals(0, packet.count);
        // A new screen shows the same tiles opened: tile 2 selected, tile 3 not.
        Activity again = Robolectric.buildActivity(WithdrawActivity.class, open).setup().get();
        assertTrue(again.findViewById(TILES[2]).isSelected());
        assertFalse(again.findViewById(TILES[3]).isSelected());

        // The balance page shows the packet's money in yuan, and submitting below 30 yuan brings
        // the minimum toast.
        gift.findViewById(R.id.tv_gift_withdraw).performClick();
        runUntil(() -> (packet.money / 100f + "元").equals(text(gift, R.id.tv_with_balance)));
        assertEquals("满30元才可以提现哦！", toastAfter(gift, R.id.tv_with_submit));
    }

    @Test
    public void nearTheLimitADrawIsOneFenAndAVipGetsSixDraws() throws Exception {
        ApiServer.User u = MeJobsTest.signIn(1);
        // vip_level is raised on the server's record, and a fresh login's info is then stored, so
        // the app holds the VIP user.
        u.vip_level = 999;
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), MeJobsTest.login(u.id, u.password).getInfo());
        // A preloaded 3050 fen (30.50 yuan) plus six one-fen draws gives 3056 fen, shown as
        // 30.56元, just over the 30-yuan minimum.
        PayRoutes.Packet packet = new PayRoutes.Packet();
        packet.money = 3050;
        Host.server().pay.packets.put(u.id, packet);
        Activity gift = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        runUntil(() -> "0.0元".equals(text(gift, R.id.tv_gift_balance)));
        for (int i = 0; i < 6; i++) draw(gift, i);
        assertEquals(3056, packet.money);
        // After six draws, tile 6 answers with the daily-limit toast and makes no draw.
        assertEquals("今日抽奖次数已用光，请明天再来", toastAfter(gift, TILES[6]));

        // over 30 yuan the balance page shows no minimum message
        gift.findViewById(R.id.tv_gift_withdraw).performClick();
        runUntil(() -> "30.56元".equals(text(gift, R.id.tv_with_balance)));
        // An unchanged toast count after submit shows that no minimum message was raised.
        int shown = ShadowToast.shownToastCount();
        gift.findViewById(R.id.tv_with_submit).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
