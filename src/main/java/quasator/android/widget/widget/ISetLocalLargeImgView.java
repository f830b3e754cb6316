package quasator.android.widget.widget;

/**
 * Receives the picture that GetLocalImage got from the camera or the gallery.
 */
public interface ISetLocalLargeImgView<B, S> {
    void error(int status, String text);

    void setLocalImgV(B bitmap, S path);
}
