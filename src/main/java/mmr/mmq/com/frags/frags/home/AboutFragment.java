/*
 * Builds the about page. It inflates the layout, lets the base class set the title, then fills in
 * the app's version from the package manager, a fixed icon and a fixed block of contact text.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

public class AboutFragment extends EventFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.activity_user_about, null);
        initView(view, "关于我们");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        TextView version = view.findViewById(R.id.tv_about_version);
        TextView info = view.findViewById(R.id.tv_about_info);
        ImageView icon = view.findViewById(R.id.iv_about_icon);

        // This default stays on screen only when the package lookup throws NameNotFoundException;
        // otherwise the versionName of the app's own package replaces it.
        String versionName = "1.0.0";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(versionName);

        int idIcon = R.drawable.icon02;
        if (idIcon > 0) {
            icon.setImageResource(idIcon);
        }

        info.setText("如有任何问题，请联系我们 \n" +
                "全国统一客服电话：12300000000 \n" +
                "工作时间：9:00-18:00 (周一至周日）\n" +
                "Copyright @2018"
        );
    }
}
