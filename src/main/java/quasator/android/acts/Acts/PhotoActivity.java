/*
 * Shows the photo at the URL from the intent in one full-screen image view, and closes when it is
 * tapped.
 */
package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import making.mf.com.mmlib.R;

/**
 * Shows one photo at full size; a tap on it closes the screen.
 */
public class PhotoActivity extends BaseActivity {
    private static final String Data_Url = "Data_Url";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(Data_Url, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_scan);
        ImageView photo = (ImageView) findViewById(R.id.iv_photo_scan);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The default photo drawable shows until Glide finishes loading the URL. dontAnimate makes
        // the image appear without a fade.
        Glide.with(this).load(getIntent().getStringExtra(Data_Url))
                .placeholder(R.drawable.bg_default_photo).dontAnimate().into(photo);
    }
}
