package pay;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the pay SDK (a billing service): it answers unpaid. Alipay is reported as
 * not installed, and startPay completes no payment.
 */
public class Pay {

    public static boolean checkAliPayInstalled(Context context) {
        return false;
    }

    public static void startPay(Activity activity, String payData) {
    }
}
