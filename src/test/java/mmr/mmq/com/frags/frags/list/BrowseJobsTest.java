/*
 * Tests run the browsing features from the main screen MomoAct as a user taps through them: the
 * recommended and local lists, the question guide, the topics feed, profiles and albums, own posts
 * and recent visitors. Users come from ChatTest.user and ChatTest.signIn, and checks read the
 * server through Host.logged counts and its user records. page finds a fragment of a type anywhere
 * in the fragment tree, and list waits for a RecyclerView's first row. next takes the app's next
 * started activity of a type and builds it through Robolectric. texts and dialog flatten visible
 * text for matching, and pictureWidth tells a clear picture from a blurred one by its width.
 */
package mmr.mmq.com.frags.frags.list;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.message.TextMessage;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.utils.AbSharedUtil;
import making.mf.com.mmlib.R;
import mmr.mmq.com.frags.frags.chat.ChatTest;
import mmr.mmq.com.frags.frags.info.PageFragment;
import plugin.im.entity.entity.data.entity.InfoEntity;
import plugin.im.entity.entity.data.entity.TopicInfo;
import plugin.im.entity.entity.data.entity.UserEntity;
import quasator.android.acts.Acts.ChatActivity;
import quasator.android.acts.Acts.GuideActivity;
import quasator.android.acts.Acts.InfoTaskActivity;
import quasator.android.acts.Acts.MeJobsTest;
import quasator.android.acts.Acts.MomoAct;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.acts.Acts.PayActivity;
import quasator.android.acts.Acts.PhotoActivity;
import quasator.android.acts.Acts.RecentActivity;

import static apiserver.Host.logged;
import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browsing jobs (M5, M6, M9, M10, M15), run from the main tabs as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * The test application: next reads its started activities, and its shared preferences hold the
     * upload token and the notice data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls Host.server() once before the first test; its result is not kept here.
     */
    @BeforeClass
    public static void host() {
        Host.server();
    }

    /** A signed-in user: VIP is a paid VIP for gender 1 and a verified user for gender 0. */
    static ApiServer.User me(int gender, boolean vip) {
        // Lollipop count 0, so only auth_status and the VIP expiry set below decide the gates.
        ApiServer.User u = ChatTest.user(gender, 0);
        // auth_status is 1 with vip and -1 without it, for both genders.
        u.auth_status = vip ? 1 : -1;
        // Only a man with vip gets a VIP expiry, at Integer.MAX_VALUE; a vip woman is VIP through
        // verification alone. For example, me(0, true) gives auth 1 with no expiry, and me(1,
        // false) gives auth -1 with no expiry.
        if (gender == 1 && vip) u.vip_expire_time = Integer.MAX_VALUE;
        return ChatTest.signIn(u);
    }

    /**
     * Depth first: each fragment is checked before the fragments it holds, and the first match
     * wins; returns null when neither fm nor any child manager has one.
     */
    static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = page(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Returns the list found by id in page's tree once it has laid out at least one child.
     */
    static RecyclerView list(View page, int id) throws Exception {
        final RecyclerView list = (RecyclerView) page.findViewById(id);
        runUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The next screen of this type that the app starts, run as Android runs it. */
    <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        runUntil(() -> {
            // Each started intent is taken off the queue as it is read; intents for other screens
            // or with no component are dropped, and the loop stops at the first one of type.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            // found[0] persists across polls, so an intent taken in one poll is not lost.
            return found[0] != null;
        });
        // setup takes the found screen through create, start and resume.
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /**
     * Only visible TextViews count, each text followed by '|', in depth-first order; a hidden view
     * adds nothing, nor does anything under it. For example, a visible group with TextViews "A"
     * and "B" gives "A|B|".
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.isShown() && v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Returns "" when no dialog is showing, so contains checks on it simply fail.
     */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /**
     * Idling the main looper after the click runs what the click posted before the caller checks.
     */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Width of the picture that Glide put in the view: a blurred one is drawn from a tenth. */
    static int pictureWidth(final ImageView v) throws Exception {
        // Waits for a drawable that is not a plain BitmapDrawable, which the tests treat as no
        // loaded picture; m6GuideSendsTheTappedQuestion uses the same test to spot an avatar
        // without a portrait.
        runUntil(() -> v.getDrawable() != null && !(v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        // For Glide's bitmap drawable, the bitmap's own width is read; otherwise the intrinsic
        // width. Tests take a width above 100 as clear and below 20 as blurred.
        return v.getDrawable().getCurrent() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                ? ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) v.getDrawable().getCurrent()).getBitmap().getWidth()
                : v.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void m5RecommendedList() throws Exception {
        // A man without VIP.
        me(1, false);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        FirstFragment first = page(home.getSupportFragmentManager(), FirstFragment.class);
        RecyclerView list = list(first.getView(), R.id.rv_main_list);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // the cards fill the row
        // the daily welcome shows users from the list, once
        runUntil(() -> dialog().contains("全部喜欢"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_welcome_ok));
        // The row count before any further page loads, used below as the row to scroll to.
        int rows = list.getAdapter().getItemCount();
        // Likes the first card.
        click(list.getChildAt(0).findViewById(R.id.iv_card_like));
        runUntil(() -> "你的爱意传递给她啦~".equals(ShadowToast.getTextOfLatestToast()));
        // Without VIP, greeting everyone asks for VIP.
        click(first.getView().findViewById(R.id.iv_btn_hiall));
        runUntil(() -> dialog().contains("开通VIP无限打招呼"));
        ShadowDialog.getLatestDialog().dismiss();
        // pull to refresh: Robolectric runs no view animation, so the end of the pull is called as it
        java.lang.reflect.Field pulled = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private, so reflection must make it accessible before reading it.
        pulled.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pulled.get(first.getView().findViewById(R.id.rl_layout_news))).onRefresh();
        runUntil(() -> "已更新到最新推荐".equals(ShadowToast.getTextOfLatestToast()));
        // a tapped row opens that user's profile
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.tv_card_name);
        click(list.getChildAt(0));
        // The name on the tapped card must appear in the profile's visible text.
        assertTrue(texts(next(PageActivity.class).get().getWindow().getDecorView()).contains(name.getText()));
        // more: the next page joins the list
        list.scrollToPosition(rows - 1);
        runUntil(() -> list.getAdapter().getItemCount() > rows);
        // The request for page 2 was logged.
        assertTrue(logged("home/index {page=2}") > 0);
        // at the end, a page that brings nothing asks for no more
        for (int shown = 0; shown < list.getAdapter().getItemCount(); Host.run(1000)) {
            // Each round records the count and scrolls to the last row, then the for-update runs
            // Host.run(1000); the loop ends when a round adds no rows, for example at counts 20,
            // 30, then 30 again.
            shown = list.getAdapter().getItemCount();
            list.scrollToPosition(shown - 1);
        }
        // Requests so far; three seconds later, with the last row in view, no further request may
        // have been made.
        int asked = logged("GET home/index");
        Host.run(3000);
        assertEquals(asked, logged("GET home/index"));
    }

    @Test
    public void m5HiAllAsVipAndNewUsers() throws Exception {
        // A man with VIP.
        me(1, true);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        FirstFragment first = page(home.getSupportFragmentManager(), FirstFragment.class);
        list(first.getView(), R.id.rv_main_list);
        click(first.getView().findViewById(R.id.iv_btn_hiall));
        // With VIP, greeting everyone succeeds and shows the toast.
        runUntil(() -> "你的爱意传递给TA们啦~".equals(ShadowToast.getTextOfLatestToast()));
        // Switches to the local tab.
        click(home.findViewById(R.id.title_tv_1));
        LocalFragment local = page(home.getSupportFragmentManager(), LocalFragment.class);
        RecyclerView grid = list(local.getView(), R.id.rv_main_list);
        // The local list is a grid of 3 columns.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        click(grid.getChildAt(0).findViewById(R.id.iv_card_bg));
        // Tapping a card's picture opens a profile.
        next(PageActivity.class);
        // a VIP sees the topics' photos clear and opens them
        click(home.findViewById(R.id.menu_dynamics_id));
        RecyclerView feed = list(page(home.getSupportFragmentManager(), TopicFragment.class).getView(), R.id.rv_main_list);
        ImageView photo = (ImageView) feed.getChildAt(0).findViewById(R.id.iv_news_photo);
        // A VIP sees the feed photo clear.
        assertTrue(pictureWidth(photo) > 100);
        click(photo);
        // Tapping it opens PhotoActivity.
        next(PhotoActivity.class);
    }

    @Test
    public void m5ListLoadsAfterAFailureAndOnARecreatedScreen() throws Exception {
        me(1, false);
        // network(-1) is in force while the home screen builds and loads its list.
        MeJobsTest.network(-1);
        ActivityController<MomoAct> home;
        final android.support.v4.widget.SwipeRefreshLayout pull;
        try {
            home = Robolectric.buildActivity(MomoAct.class).setup();
            pull = (android.support.v4.widget.SwipeRefreshLayout) page(home.get().getSupportFragmentManager(), FirstFragment.class).getView().findViewById(R.id.rl_layout_news);
            // Waits until the refresh indicator stops after the first load.
            runUntil(() -> !pull.isRefreshing());
        } finally {
            // Runs even when setup fails, so the steps after the try load under network(0).
            MeJobsTest.network(0);
        }
        // a pull loads the list again
        java.lang.reflect.Field pulled = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private, as in m5RecommendedList.
        pulled.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pulled.get(pull)).onRefresh();
        // After the pull the list gets rows.
        list(pull, R.id.rv_main_list);
        // so does a screen recreated, as on a change of configuration
        home.recreate();
        // The fragment is looked up again, since recreation replaces it.
        list(page(home.get().getSupportFragmentManager(), FirstFragment.class).getView(), R.id.rv_main_list);
    }

    @Test
    public void m6GuideSendsTheTappedQuestion() throws Exception {
        // A verified woman.
        ApiServer.User me = me(0, true);
        // the newest men are recommended first, on pages 0 to 3; only the first with a portrait
        ApiServer.User[] men = new ApiServer.User[4];
        // Made from index 3 down to 0, so men[0] is made last and is the newest.
        for (int i = 3; i >= 0; i--) men[i] = ChatTest.user(1, 0);
        // Only men[0] gets a portrait.
        men[0].portrait = UpPicManager.getPicUrl("seed/photo1.png");
        ActivityController<MomoAct> home = Robolectric.buildActivity(MomoAct.class).setup();
        // Building the home screen opens the guide.
        ActivityController<GuideActivity> opened = next(GuideActivity.class);
        FragmentActivity guide = opened.get();
        // Home is paused while the guide is in front.
        home.pause();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide_question);
        // Waits until the pager has pages and has laid out at least one.
        runUntil(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        View shown = null;
        // The page on screen is the child whose left edge is at 0; the others lie beside it.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == 0) shown = pager.getChildAt(i);
        final String question = ((TextView) shown.findViewById(R.id.tv_guide_q1)).getText().toString();
        // The user id of the guide's first entry, the target the tapped question must go to.
        final String to = ((UserEntity) ((mmr.mmq.com.adapter.adapter.GuideAdapter) pager.getAdapter()).getInfo(0)).getId();
        click(shown.findViewById(R.id.tv_guide_q1));
        // Matches the logged send to that target, of type TextMessage, whose JSON content starts
        // with the question; matching on the prefix leaves the rest of the content free.
        runUntil(() -> logged("target=" + to + ", type=TextMessage, content={\"content\":\"" + question) > 0);
        // After the send the pager moves on to item 1.
        assertEquals(1, pager.getCurrentItem());
        // the next question moves on, and page 3 shows in the view that page 0 leaves: without its portrait
        pictureWidth((ImageView) guidePage(pager, men[0]).findViewById(R.id.iv_guide_avatar_l));
        // men[0]'s portrait is first waited for in its page; then the other question on men[1]'s
        // page is tapped.
        click(guidePage(pager, men[1]).findViewById(R.id.tv_guide_q0));
        assertEquals(2, pager.getCurrentItem());
        // men[3]'s avatar must be a plain BitmapDrawable, with no portrait carried over from
        // men[0].
        assertTrue(((ImageView) guidePage(pager, men[3]).findViewById(R.id.iv_guide_avatar_l)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // M7 after the guide: once it is closed, a message shows in the messages tab
        runUntil(MessageModel.getInstance()::isIMConnect);
        // The guide is finished, home resumed and the guide's controller taken to destroyed, so
        // the message below arrives with only home in front.
        guide.finish();
        home.resume();
        opened.pause().stop().destroy();
        ApiServer.User he = ChatTest.user(1, 0);
        ChatTest.send(he, me, TextMessage.obtain("你好"));
        final TextView badge = (TextView) home.get().findViewById(R.id.tvMsgCount);
        runUntil(() -> badge.getVisibility() == View.VISIBLE);
        ListView news = (ListView) home.get().findViewById(R.id.lv_news_list);
        // The unread message's row shows his name.
        assertEquals(he.name, ((TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.tv_news_name)).getText().toString());
    }

    /** The guide's page that shows the user. */
    static View guidePage(android.support.v4.view.ViewPager pager, ApiServer.User user) {
        // Matches a child whose first visible text is exactly the name, because '|' must follow
        // it; a longer name that merely starts with user.name does not match. Returns null when no
        // child laid out shows the user.
        for (int i = 0; i < pager.getChildCount(); i++) if (texts(pager.getChildAt(i)).startsWith(user.name + "|")) return pager.getChildAt(i);
        return null;
    }

    @Test
    public void m9TopicsFeed() throws Exception {
        // A man without VIP.
        me(1, false);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        click(home.findViewById(R.id.menu_dynamics_id));
        TopicFragment topics = page(home.getSupportFragmentManager(), TopicFragment.class);
        RecyclerView list = list(topics.getView(), R.id.rv_main_list);
        View row = list.getChildAt(0);
        // A topic row fills the list's width.
        assertEquals(list.getWidth(), row.getWidth());
        TextView praise = (TextView) row.findViewById(R.id.tv_news_praise);
        click(praise);
        // The first tap selects praise, and the second clears it and lowers the count by one; for
        // example 5 after the first tap becomes 4.
        runUntil(praise::isSelected);
        int praised = Integer.parseInt(praise.getText().toString());
        click(praise);
        runUntil(() -> !praise.isSelected());
        assertEquals(praised - 1, Integer.parseInt(praise.getText().toString()));
        click(row.findViewById(R.id.iv_news_photo));
        // Without VIP, tapping a photo asks for VIP.
        assertTrue(dialog().contains("开通VIP"));
        ShadowDialog.getLatestDialog().dismiss();
        click(row.findViewById(R.id.civ_news_avatar));
        // The avatar opens the poster's profile.
        next(PageActivity.class);
        // binding the last topic fetches again; topics already shown are not added twice
        int count = list.getAdapter().getItemCount(), fetched = logged("GET topic/recommend");
        // Scrolling to the last item binds it, which the assertion below checks triggers a new
        // fetch.
        list.scrollToPosition(count - 1);
        runUntil(() -> logged("GET topic/recommend") > fetched);
        // One more second of looper time lets the fetched page be applied before the count is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void m10ProfileAlbumAndChat() throws Exception {
        // A man without VIP.
        ApiServer.User me = me(1, false);
        PageActivity.open(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK; the wrapper adds it and passes the intent on, so next
                // finds it among the app's started activities.
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, "2120101", "思思", null);
        ActivityController<PageActivity> controller = next(PageActivity.class);
        PageActivity page = controller.get();
        final TextView info = (TextView) page.findViewById(R.id.tv_page_info);
        // Waits until the profile's info text carries its id.
        runUntil(() -> info.getText().toString().contains("ID：2120101"));
        LinearLayout photos = (LinearLayout) page.findViewById(R.id.ll_page_photos);
        // Waits for the photo strip to show.
        runUntil(photos::isShown);
        // photo 0 clear, the others blurred for a viewer without VIP
        assertTrue(pictureWidth((ImageView) photos.getChildAt(0)) > 100);
        // The second photo is blurred for a viewer without VIP.
        assertTrue(pictureWidth((ImageView) photos.getChildAt(1)) < 20);
        // Tapping the strip opens the album in the same window.
        click(photos);
        RecyclerView album = list(page.getWindow().getDecorView(), R.id.rv_album_list);
        // The album holds two photos.
        assertEquals(2, album.getAdapter().getItemCount());
        // The blurred second photo asks for membership, while the first opens full screen and
        // clear.
        click(album.getChildAt(1));
        assertTrue(dialog().contains("开通会员查看所有照片"));
        ShadowDialog.getLatestDialog().dismiss();
        click(album.getChildAt(0));
        ImageView full = (ImageView) next(PhotoActivity.class).get().findViewById(R.id.iv_photo_scan);
        assertTrue(pictureWidth(full) > 100);
        // a VIP bought meanwhile shows on return, the album's photos clear
        final ImageView second = (ImageView) album.getChildAt(1);
        // Before VIP, the album's second photo is blurred.
        assertTrue(pictureWidth(second) < 20);
        // Paused while VIP is bought: the server user gets an expiry at Integer.MAX_VALUE and is
        // signed in again, and resuming must show the change.
        controller.pause();
        me.vip_expire_time = Integer.MAX_VALUE;
        ChatTest.signIn(me);
        controller.resume();
        assertTrue(((TextView) page.findViewById(R.id.tv_page_info_1)).getText().toString().contains("手机：保密"));
        // After the resume, the album's second photo turns clear.
        runUntil(() -> pictureWidth(second) > 100);
        // Back is pressed, then the profile's chat button opens ChatActivity.
        page.onBackPressed();
        click(page.findViewById(R.id.iv_page_chat));
        next(ChatActivity.class);
        // photos that are gone leave the profile without photos
        page(page.getSupportFragmentManager(), PageFragment.class).refreshPhoto(Collections.<String>emptyList());
        // Calling refreshPhoto with an empty list must show the no-photo view.
        assertTrue(page.findViewById(R.id.tv_page_nophoto).isShown());
    }

    @Test
    public void m10OwnAlbumAndPosts() throws Exception {
        // A verified woman, VIP through verification.
        ApiServer.User me = me(0, true);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        // The Me tab's status picture opens her own album.
        click(home.findViewById(R.id.menu_me_id));
        click(home.findViewById(R.id.tv_status_pic));
        PageActivity album = (PageActivity) next(PageActivity.class).get();
        // an upload that storage refuses publishes nothing
        runUntil(() -> !AbSharedUtil.getString(app, "MarkToken").isEmpty()); // the main tabs' token
        // From here on, uploads use the refused token.
        ChatTest.badUploadToken(app, true);
        // Picks a picture through the save button, then confirms the dialog.
        MeJobsTest.pickFromGallery(album, album.findViewById(R.id.tv_title_save));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        runUntil(() -> "图片上传失败，请确认网络已连接".equals(ShadowToast.getTextOfLatestToast()));
        // topic_num is the server's record of her posts, still 0 after the failed upload.
        assertEquals(0, me.topic_num);
        // With a fetched token, the same steps publish and topic_num rises to 1.
        ChatTest.badUploadToken(app, false);
        MeJobsTest.pickFromGallery(album, album.findViewById(R.id.tv_title_save));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        runUntil(() -> "照片发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, me.topic_num);
        // the posted photo shows when the album opens again
        click(home.findViewById(R.id.tv_status_pic));
        RecyclerView photos = list(next(PageActivity.class).get().getWindow().getDecorView(), R.id.rv_album_list);
        // Reopened, the album shows the one posted photo.
        assertEquals(1, photos.getAdapter().getItemCount());
        // and on my posts
        click(home.findViewById(R.id.tv_status_view));
        RecyclerView posts = list(next(PageActivity.class).get().getWindow().getDecorView(), R.id.rv_album_list);
        // My posts show the same single post.
        assertEquals(1, posts.getAdapter().getItemCount());
        // in the feed my post, the newest, shows no age, also in a row that showed the oldest's
        MomoAct again = Robolectric.buildActivity(MomoAct.class).setup().get();
        // A new home screen loads the feed, which now holds her post.
        click(again.findViewById(R.id.menu_dynamics_id));
        RecyclerView feed = list(page(again.getSupportFragmentManager(), TopicFragment.class).getView(), R.id.rv_main_list);
        RecyclerView.ViewHolder row = feed.getChildViewHolder(feed.getChildAt(0));
        // Binding one holder twice reuses a row as the list does, first for the last item and then
        // for item 0, her post.
        feed.getAdapter().bindViewHolder(row, feed.getAdapter().getItemCount() - 1);
        feed.getAdapter().bindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_news_age)).getText().toString());
    }

    @Test
    public void uploadsEndQuietlyAfterTheirScreenIsLeft() throws Exception {
        ApiServer.User me = me(0, true);
        // Counts of topic posts and profile saves before the test.
        final int posted = logged("POST topic/new"), saved = logged("POST user/info/modify");
        ActivityController<MomoAct> home = Robolectric.buildActivity(MomoAct.class).setup();
        // Waits for the main tabs' upload token.
        runUntil(() -> !AbSharedUtil.getString(app, "MarkToken").isEmpty());
        click(home.get().findViewById(R.id.menu_me_id));
        click(home.get().findViewById(R.id.tv_status_pic));
        ActivityController<PageActivity> album = next(PageActivity.class);
        // A post is picked and confirmed, and its album screen is destroyed at once, before its
        // upload ends.
        MeJobsTest.pickFromGallery(album.get(), album.get().findViewById(R.id.tv_title_save));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        album.pause().stop().destroy();
        // An avatar is picked on home, and home is then destroyed the same way.
        MeJobsTest.pickFromGallery(home.get(), home.get().findViewById(R.id.iv_user_avatar));
        home.pause().stop().destroy();
        // Both requests still reach the server.
        runUntil(() -> logged("POST topic/new") > posted && logged("POST user/info/modify") > saved);
        // One more second lets any late callback run; the test passes only if nothing throws and
        // the post counted once.
        Host.run(1000);
        assertEquals(1, me.topic_num);
    }

    @Test
    public void m15RecentVisitors() throws Exception {
        // A man with VIP.
        me(1, true);
        // a visitor that the welcome kept without an avatar (a user may register without one)
        AbSharedUtil.putString(app, "NoticeConfig", "{\"list\":[{\"item\":\"2129999\",\"name\":\"新人\"}],\"words\":[]}");
        // NoticeConfig lists one entry with an id and a name but no avatar, and NotiList holds
        // that id.
        AbSharedUtil.putString(app, "NotiList", "2129999");
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        click(home.findViewById(R.id.menu_me_id));
        click(home.findViewById(R.id.tv_status_recent));
        // The Me tab's recent visitors button opens RecentActivity.
        FragmentActivity recent = next(RecentActivity.class).get();
        RecyclerView grid = list(recent.getWindow().getDecorView(), R.id.rv_recent_list);
        // Visitors show in a grid of 4 columns.
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        click(grid.getChildAt(0));
        // Tapping a visitor opens a profile.
        next(PageActivity.class);
        // without VIP: a teaser and a button to pay
        me(1, false);
        // A fresh RecentActivity for the man without VIP signed in on the line above.
        final FragmentActivity teaser = Robolectric.buildActivity(RecentActivity.class).setup().get();
        // The teaser's name text gets filled.
        runUntil(() -> ((TextView) teaser.findViewById(R.id.tv_recent_name)).length() > 0);
        // The visitor grid stays hidden.
        assertFalse(teaser.findViewById(R.id.rv_recent_list).isShown());
        click(teaser.findViewById(R.id.tv_recent_btn0));
        // The pay button opens PayActivity.
        next(PayActivity.class);
    }

    @Test
    public void recentVisitorsOpenAgainTheSameWithNoCachedVisitor() throws Exception {
        me(1, true);
        // NoticeConfig has an empty list while NotiList still holds an id, so no cached visitor
        // matches it.
        AbSharedUtil.putString(app, "NoticeConfig", "{\"list\":[],\"words\":[]}");
        AbSharedUtil.putString(app, "NotiList", "2129999");
        RecyclerView grid = list(Robolectric.buildActivity(RecentActivity.class).setup().get().getWindow().getDecorView(), R.id.rv_recent_list);
        int shown = grid.getAdapter().getItemCount();
        grid = list(Robolectric.buildActivity(RecentActivity.class).setup().get().getWindow().getDecorView(), R.id.rv_recent_list);
        // A second open shows as many visitors as the first.
        assertEquals(shown, grid.getAdapter().getItemCount());
    }

    @Test
    public void listsMatchEntriesById() {
        // A UserEntity can be held in an InfoEntity variable, so it is a subtype.
        InfoEntity a = new InfoEntity(), b = new UserEntity();
        a.setId("7");
        b.setId("7");
        // List.contains goes by equals: the InfoEntity and the UserEntity match with equal ids,
        // and once the ids are 7 and 8 they do not.
        assertTrue(Arrays.asList(a).contains(b));
        b.setId("8");
        assertFalse(Arrays.asList(a).contains(b));
        Gson gson = new Gson();
        // A TopicInfo that Gson parses from JSON holding only an id matches another parsed with
        // the same id, and not one with a different id.
        TopicInfo t = gson.fromJson("{\"id\":\"5\"}", TopicInfo.class);
        assertTrue(Arrays.asList(t).contains(gson.fromJson("{\"id\":\"5\"}", TopicInfo.class)));
        assertFalse(Arrays.asList(t).contains(gson.fromJson("{\"id\":\"6\"}", TopicInfo.class)));
    }

    @Test
    public void photosAreBlurredAndGatedForUnverifiedUsers() throws Exception {
        // An unverified woman.
        me(0, false);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        FirstFragment first = page(home.getSupportFragmentManager(), FirstFragment.class);
        list(first.getView(), R.id.rv_main_list);
        click(first.getView().findViewById(R.id.iv_btn_hiall));
        // Greeting everyone asks for verification.
        assertTrue(dialog().contains("完成认证任务无限给男神打招呼！"));
        ShadowDialog.getLatestDialog().dismiss();
        click(home.findViewById(R.id.menu_dynamics_id));
        RecyclerView feed = list(page(home.getSupportFragmentManager(), TopicFragment.class).getView(), R.id.rv_main_list);
        ImageView photo = (ImageView) feed.getChildAt(0).findViewById(R.id.iv_news_photo);
        // The feed photo is blurred.
        assertTrue(pictureWidth(photo) < 20);
        // Tapping it asks for verification.
        click(photo);
        assertTrue(dialog().contains("完成认证任务无限制浏览用户动态"));
        // The dialog's pay button opens InfoTaskActivity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip_pay));
        next(InfoTaskActivity.class);
    }
}
