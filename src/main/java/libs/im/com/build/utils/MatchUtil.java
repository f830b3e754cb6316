/*
 * Returns the given text unchanged, turning null or empty input into an empty string.
 */
package libs.im.com.build.utils;

import android.text.TextUtils;

public class MatchUtil {
    public String getWxBan(String content) {
        String text = content;
        if (TextUtils.isEmpty(text)) text = "";
        return text;
    }
}
