/*
 * Full-screen photo viewer: setImageUrl must be called before the view is created, because
 * onCreateView loads that url at 1080 by 1080 px. The default photo serves as both placeholder and
 * error image. Any tap on the photo calls clickBack.
 */
package mmr.mmq.com.frags.frags.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

/**
 * Shows one photo at full size over the page; a tap on it goes back.
 */
public class ImageScanFragment extends EventFragment {
    private String mUrl;

    public void setImageUrl(String url) {
        mUrl = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_photo_scan, null);
        ImageView photo = (ImageView) view.findViewById(R.id.iv_photo_scan);
        photo.setOnClickListener(this);
        loadImage(mUrl, R.drawable.bg_default_photo, 1080, photo);
        return view;
    }

    @Override
    public void onClick(View view) {
        clickBack();
    }
}
