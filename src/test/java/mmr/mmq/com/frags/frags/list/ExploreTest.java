package mmr.mmq.com.frags.frags.list;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.Host;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;
import plugin.im.entity.entity.data.struct.LoginResult;
import quasator.android.acts.Acts.MomoAct;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = quasator.android.sers.sers.MyApplication.class)
public class ExploreTest {
    @BeforeClass
    public static void host() { Host.server(); }

    static void signIn(String id) throws Exception {
        final AtomicReference<LoginResult> r = new AtomicReference<>();
        HashMap<String, String> p = new HashMap<>();
        p.put("name", id);
        p.put("password", "test1234");
        HttpUtils.post(RequestConfig.Url_Login, new ResultCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult response) { r.set(response); }
        }, p);
        Host.until(() -> r.get() != null);
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), r.get().getInfo());
        UserModel.getInstance().setInfoReady(true);
    }

    static void run(int ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
    }

    static void dump(String tag, View v) {
        StringBuilder b = new StringBuilder(); collect(v, b); System.out.println("### " + tag + ":" + b);
    }
    static void collect(View v, StringBuilder texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    static android.support.v4.app.Fragment frag(android.support.v4.app.FragmentManager fm, Class<?> c) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return f;
            android.support.v4.app.Fragment g = frag(f.getChildFragmentManager(), c);
            if (g != null) return g;
        }
        return null;
    }
    static void dialog(String tag) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null) { System.out.println("### " + tag + ": no dialog"); return; }
        dump(tag + (d.isShowing() ? " (showing)" : " (gone)"), d.getWindow().getDecorView());
    }

    @Test
    public void m5() throws Exception {
        signIn("2120004");
        android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(MomoAct.class).setup().get();
        run(3000);
        dialog("welcome");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null) { d.findViewById(making.mf.com.mmlib.R.id.tv_welcome_ok).performClick(); run(500); }
        dialog("after ok");
        FirstFragment first = (FirstFragment) frag(a.getSupportFragmentManager(), FirstFragment.class);
        android.support.v7.widget.RecyclerView rv = first.getView().findViewById(making.mf.com.mmlib.R.id.rv_main_list);
        System.out.println("### rows " + rv.getAdapter().getItemCount());
        dump("first", first.getView());
        rv.getChildAt(1).findViewById(making.mf.com.mmlib.R.id.iv_card_like).performClick(); run(600);
        System.out.println("### toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        first.getView().findViewById(making.mf.com.mmlib.R.id.iv_btn_hiall).performClick(); run(600);
        dialog("hiall");
        rv.getChildAt(0).performClick(); run(300);
        Application app = RuntimeEnvironment.getApplication();
        android.content.Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) System.out.println("### next: " + next + " " + next.getExtras());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1); run(2000);
        System.out.println("### rows after more " + rv.getAdapter().getItemCount());
    }

    static android.content.Intent started(Class<?> c) {
        android.content.Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("### started " + next);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(c.getName())) return next;
        }
        return null;
    }

    @Test
    public void m6() throws Exception {
        signIn("2120001");
        android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(MomoAct.class).setup().get();
        run(3000);
        android.content.Intent g = started(quasator.android.acts.Acts.GuideActivity.class);
        android.support.v4.app.FragmentActivity guide = Robolectric.buildActivity(quasator.android.acts.Acts.GuideActivity.class, g).setup().get();
        run(1500);
        dump("guide", guide.getWindow().getDecorView());
        android.support.v4.view.ViewPager vp = guide.findViewById(making.mf.com.mmlib.R.id.vp_guide_question);
        View page = null;
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).getLeft() == vp.getScrollX()) page = vp.getChildAt(i);
        TextView q = page.findViewById(making.mf.com.mmlib.R.id.tv_guide_q1);
        System.out.println("### tap " + q.getText());
        q.performClick(); run(1500);
        System.out.println("### page now " + vp.getCurrentItem());
        for (String l : Host.server().log) if (l.contains("im/send")) System.out.println("### " + l);
    }

    @Test
    public void m9() throws Exception {
        signIn("2120004");
        android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(MomoAct.class).setup().get();
        run(2000);
        a.findViewById(making.mf.com.mmlib.R.id.menu_dynamics_id).performClick();
        run(2000);
        TopicFragment t = (TopicFragment) frag(a.getSupportFragmentManager(), TopicFragment.class);
        android.support.v7.widget.RecyclerView rv = t.getView().findViewById(making.mf.com.mmlib.R.id.rv_main_list);
        System.out.println("### topics " + rv.getAdapter().getItemCount());
        dump("topic", t.getView());
        View row = rv.getChildAt(0);
        row.findViewById(making.mf.com.mmlib.R.id.tv_news_praise).performClick(); run(1000);
        dump("after praise", row);
        row.findViewById(making.mf.com.mmlib.R.id.iv_news_photo).performClick(); run(300);
        dialog("photo tap");
        row.findViewById(making.mf.com.mmlib.R.id.civ_news_avatar).performClick(); run(300);
        android.content.Intent p = started(quasator.android.acts.Acts.PageActivity.class);
        System.out.println("### page " + p.getExtras());
        android.widget.ImageView iv = row.findViewById(making.mf.com.mmlib.R.id.iv_news_photo);
        System.out.println("### photo drawable " + iv.getDrawable());
    }

    @Test
    public void m10() throws Exception {
        signIn("2120004");
        android.content.Context c = RuntimeEnvironment.getApplication();
        quasator.android.acts.Acts.PageActivity.open(c, "2120101", "思思", null);
        android.content.Intent i = started(quasator.android.acts.Acts.PageActivity.class);
        android.support.v4.app.FragmentActivity p = Robolectric.buildActivity(quasator.android.acts.Acts.PageActivity.class, i).setup().get();
        run(3000);
        dump("page", p.getWindow().getDecorView());
        android.widget.LinearLayout photos = p.findViewById(making.mf.com.mmlib.R.id.ll_page_photos);
        for (int k = 0; k < 3; k++) System.out.println("### photo " + k + " " + ((android.widget.ImageView) photos.getChildAt(k)).getDrawable());
        photos.performClick(); run(1500);
        dump("album", p.getWindow().getDecorView());
        android.support.v7.widget.RecyclerView rv = p.findViewById(making.mf.com.mmlib.R.id.rv_album_list);
        System.out.println("### album items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        rv.getChildAt(1).performClick(); run(300);
        dialog("album tap 1");
        rv.getChildAt(0).performClick(); run(300);
        System.out.println("### photo act " + started(quasator.android.acts.Acts.PhotoActivity.class));
        p.onBackPressed(); run(300);
        p.findViewById(making.mf.com.mmlib.R.id.iv_page_chat).performClick(); run(300);
        System.out.println("### chat " + started(quasator.android.acts.Acts.ChatActivity.class));
    }

    @Test
    public void m10own() throws Exception {
        signIn("2120001");
        android.app.Application c = RuntimeEnvironment.getApplication();
        shadowOf(c).grantPermissions(android.Manifest.permission.CAMERA);
        quasator.android.acts.Acts.PageActivity.openAlbum(c);
        android.content.Intent i = started(quasator.android.acts.Acts.PageActivity.class);
        android.support.v4.app.FragmentActivity p = Robolectric.buildActivity(quasator.android.acts.Acts.PageActivity.class, i).setup().get();
        run(2000);
        dump("own album", p.getWindow().getDecorView());
        p.findViewById(making.mf.com.mmlib.R.id.tv_title_save).performClick(); run(300);
        android.widget.PopupWindow pw = shadowOf(c).getLatestPopupWindow();
        pw.getContentView().findViewById(making.mf.com.mmlib.R.id.btn_2).performClick(); run(300);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        System.out.println("### pick " + r.intent + " " + r.requestCode);
        java.io.File f = java.io.File.createTempFile("pick", ".png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(p).receiveResult(r.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(f)));
        run(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("### dialog " + d + " " + d.isShowing());
        ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(3000);
        System.out.println("### toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (String l : Host.server().log) if (l.contains("topic/")) System.out.println("### " + l.substring(0, Math.min(300, l.length())));
        quasator.android.acts.Acts.PageActivity.openMedia(c);
        android.support.v4.app.FragmentActivity m = Robolectric.buildActivity(quasator.android.acts.Acts.PageActivity.class, started(quasator.android.acts.Acts.PageActivity.class)).setup().get();
        run(500);
        dump("media", m.getWindow().getDecorView());
    }

    @Test
    public void m15() throws Exception {
        for (String id : new String[]{"2120005", "2120004"}) {
            signIn(id);
            android.support.v4.app.FragmentActivity r = Robolectric.buildActivity(quasator.android.acts.Acts.RecentActivity.class).setup().get();
            run(2000);
            dump("recent " + id, r.getWindow().getDecorView());
            android.support.v7.widget.RecyclerView rv = r.findViewById(making.mf.com.mmlib.R.id.rv_recent_list);
            System.out.println("### grid " + rv.isShown() + " " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
            View b = r.findViewById(making.mf.com.mmlib.R.id.tv_recent_btn0);
            if (b.isShown()) { b.performClick(); run(300); System.out.println("### btn " + started(quasator.android.acts.Acts.PayActivity.class)); }
        }
    }
}
