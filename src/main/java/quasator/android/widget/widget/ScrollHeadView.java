/*
 * Grows the header image's layout height while a downward drag starts from the scrolled top. When
 * the finger lifts or the gesture is cancelled, it puts back the height recorded when the drag
 * began. With no image set, every event goes to the normal scroll.
 */
package quasator.android.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * The profile page's scroll view: pulled down while at its top, it stretches the header image
 * given to setZoomImageView by half the pull, and lets it spring back on release.
 */
public class ScrollHeadView extends ScrollView {
    private ImageView mZoomView;
    private int mHeight;
    /**
     * Holds -1 while no stretch is in progress, and the touch Y where the stretch began otherwise.
     */
    private float mStartY = -1;

    public ScrollHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomImageView(ImageView view) {
        mZoomView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mZoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The first move at the top records both the start point and the height to
                        // return to.
                        if (mStartY < 0) {
                            mStartY = ev.getY();
                            mHeight = mZoomView.getHeight();
                        }
                        // The cast binds before the division, so a 101.5px drag gives (int)101.5 /
                        // 2 = 50px of extra height.
                        int pull = (int) (ev.getY() - mStartY) / 2;
                        if (pull > 0) {
                            mZoomView.getLayoutParams().height = mHeight + pull;
                            mZoomView.requestLayout();
                            // Consuming the event keeps the scroll view from scrolling while the
                            // header grows.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resets only when a stretch was started, so ordinary taps leave the layout
                    // alone.
                    if (mStartY >= 0) {
                        mZoomView.getLayoutParams().height = mHeight;
                        mZoomView.requestLayout();
                        mStartY = -1;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
