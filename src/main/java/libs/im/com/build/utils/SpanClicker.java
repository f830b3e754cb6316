/*
 * Colours the first occurrence of a substring in a fixed text and makes it clickable. All calls
 * add their spans to one builder, which getSpan returns.
 */
package libs.im.com.build.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpanClicker {
    private String mContent;
    private SpannableStringBuilder mInfo;

    public SpanClicker(String content) {
        mContent = content;
        mInfo = new SpannableStringBuilder(mContent);
    }

    public void strToSpann(String str, ClickableSpan clickableSpan) {
        int start = mContent.indexOf(str);
        int end = start + str.length();
        // Returns without adding spans when str is not found (start is -1) or is empty (end equals
        // start). For example, in "abcd" with str "bc", start is 1 and end is 3.
        if (end <= start || start <= 0) return;
        mInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mInfo.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public SpannableStringBuilder getSpan() {
        return mInfo;
    }
}
