/*
 * Runs the recent visitors screen. It adds the page at once, and the server's recommended list
 * follows from one GET request. The list is either the response's list or null when the response
 * is not OK or the request fails.
 */
package quasator.android.acts.Acts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.home.RecentFragment;

import plugin.im.entity.entity.data.struct.GuideResult;

/**
 * Hosts the recent visitors page (最近来访) and hands it the users that the server recommends to
 * this user, or none when the request fails.
 */
public class RecentActivity extends BaseActivity {
    private RecentFragment recentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        recentFragment = new RecentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, recentFragment).commit();
        // The page is committed before the request starts, so the page exists when the callback
        // hands it a list.
        HttpUtils.get(RequestConfig.Url_Guide_G, new ResultCallback<GuideResult>() {
            @Override
            public void onSuccess(GuideResult response) {
                // The isFinishing check skips the update once the screen is closing. A response
                // that is not OK is passed on as null, the same as a failed request.
                if (!isFinishing()) recentFragment.setList(response.isRequestOk() ? response.getList() : null);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isFinishing()) recentFragment.setList(null);
            }
        });
    }
}
