package mw.libs.com.widget.emotion;

import android.content.Context;
import android.text.SpannableString;

/**
 * Chat text with its emotions. The app ships no emotion images and its input offers none, so the
 * text is shown as it is.
 */
public class StringUtils {

    public static CharSequence getEmotionContent(Context context, int textSize, String source) {
        return new SpannableString(source == null ? "" : source);
    }
}
