package com.velrorix.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.activity.other.VelrorixJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @BeforeClass
    public static void host() {
        Host.server();
    }

    static void dump(View v, String ind, StringBuilder sb) {
        if (!v.isShown()) return;
        sb.append(ind).append(v.getClass().getSimpleName());
        try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ", sb);
    }

    @Test
    public void theater() throws Exception {
        VelrorixJobsTest.login("2120001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        VelrorixJobsTest.run(1500);
        Dialog permission = ShadowDialog.getLatestDialog();
        if (permission != null) permission.findViewById(R.id.iv_click_cancel).performClick();
        a.findViewById(R.id.tb_story).performClick();
        VelrorixJobsTest.run(2000);
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), "", sb);
        System.out.println(sb);
    }
}
