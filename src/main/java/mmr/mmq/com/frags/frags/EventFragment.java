package mmr.mmq.com.frags.frags;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.FragEvents;

import quasator.android.widget.widget.GetLocalImage;

/**
 * Base of the app's pages. A page tells its host what to do by posting FragEvents flags to the
 * Handler given through setListener; the host shows pages over one another with show().
 */
public class EventFragment extends Fragment implements View.OnClickListener {

    protected Handler mListener;
    protected UserModel mUserModel = UserModel.getInstance();
    protected boolean beVipStatus;
    protected GetLocalImage localImage;
    protected UpPicManager mUpManager;
    private ProgressDialog mLoading;
    private TextView mSave;

    public void setListener(Handler listener) {
        mListener = listener;
    }

    /**
     * Shows this page in the container over the current one, on the back stack, so Back returns.
     */
    public void show(FragmentManager manager, int containerId, String tag) {
        if (isAdded()) return;
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentById(containerId);
        if (current != null) transaction.hide(current);
        transaction.add(containerId, this, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Fills the title bar (layout_common_title) when the page has one: the title and the back
     * button.
     */
    protected void initView(View view, String title) {
        TextView tTitle = (TextView) view.findViewById(R.id.title_tv_0);
        if (tTitle != null) tTitle.setText(title);
        View back = view.findViewById(R.id.iv_common_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBack();
                }
            });
        }
        mSave = (TextView) view.findViewById(R.id.tv_title_save);
    }

    @Override
    public void onClick(View v) {
    }

    /** Shows the title bar's save button; its click reaches onClick. */
    protected void saveShow() {
        showTitleButton("保存");
    }

    /** Shows the title bar's add button; its click reaches onClick. */
    protected void addShow() {
        showTitleButton("添加");
    }

    private void showTitleButton(String text) {
        if (mSave != null) {
            mSave.setText(text);
            mSave.setVisibility(View.VISIBLE);
            mSave.setOnClickListener(this);
        }
    }

    protected void clickBack() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /** Back key while this page shows; true when the page used it. */
    public boolean onKeydown() {
        return false;
    }

    protected void sendEvent(FragEvents event) {
        if (mListener != null) mListener.sendEmptyMessage(event.getFlag());
    }

    protected void sendAction(FragEvents event, String obj) {
        if (mListener != null) mListener.obtainMessage(event.getFlag(), obj).sendToTarget();
    }

    protected void showLoading(String msg) {
        if (getActivity() == null) return;
        if (mLoading == null) mLoading = new ProgressDialog(getActivity());
        mLoading.setMessage(msg);
        mLoading.show();
    }

    public void stopLoading() {
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }

    @Override
    public void onDestroyView() {
        stopLoading();
        super.onDestroyView();
    }

    protected void loadImage(String url, int placeholder, int size, ImageView view) {
        request(view, url, placeholder, size).into(view);
    }

    /** Loads the picture blurred: shrunk to a tenth and drawn back at full size. */
    protected void loadBlurImage(String url, int placeholder, int size, ImageView view) {
        request(view, url, placeholder, size).bitmapTransform(new BitmapTransformation(view.getContext()) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                return Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 10),
                        Math.max(1, source.getHeight() / 10), true);
            }

            @Override
            public String getId() {
                return "blur10";
            }
        }).into(view);
    }

    private DrawableRequestBuilder<String> request(ImageView view, String url, int placeholder, int size) {
        return Glide.with(view.getContext()).load(url)
                .placeholder(placeholder).error(placeholder).override(size, size).dontAnimate();
    }

    /** "刚刚" within a minute, the time today, "昨天" and the time, else the date and time. */
    protected String getDateWithDayAndTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String hour = new SimpleDateFormat("HH:mm").format(new Date(millis));
        if (Math.abs(now.getTimeInMillis() - millis) < 60 * 1000) return "刚刚";
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR))
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (days == 0) return hour;
        if (days == 1) return "昨天 " + hour;
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }
}
