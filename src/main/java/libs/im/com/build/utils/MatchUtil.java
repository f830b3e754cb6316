package libs.im.com.build.utils;

import android.text.TextUtils;

public class MatchUtil {
    /**
     * Returns content unchanged, except that null becomes "". The result is never null.
     */
    public String getWxBan(String content) {
        String id = content;
        if (TextUtils.isEmpty(id)) id = "";
        return id;
    }
}
