package quasator.android.acts.Acts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.Host;
import making.mf.com.mmlib.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeShotsScratch {
    static void run() { for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
    static void shot(Activity a, String name) throws Exception {
        run();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/build-me/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        Host.server();
        ApiServer.User u = MeJobsTest.newUser(1);
        u.lollipop = 30; u.portrait = null; u.city = "广东-广州"; u.work = "工程师"; u.height = 170;
        MeJobsTest.signIn(u);
        MomoAct momo = Robolectric.buildActivity(MomoAct.class).setup().get();
        ((RadioGroup) momo.findViewById(R.id.home_radiogroup)).check(R.id.menu_me_id);
        Thread.sleep(1500); run(); Thread.sleep(500);
        shot(momo, "me");
        SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        shot(set, "set");
        set.findViewById(R.id.ll_set_info).performClick(); shot(set, "data");
        InfoSafeActivity safe = Robolectric.buildActivity(InfoSafeActivity.class).setup().get();
        Thread.sleep(500); shot(safe, "safe");
        InfoTaskActivity task = Robolectric.buildActivity(InfoTaskActivity.class).setup().get();
        Thread.sleep(500); shot(task, "task");
    }
}
