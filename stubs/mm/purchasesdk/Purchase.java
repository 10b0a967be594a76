/*
 * Stand-in for China Mobile MM's purchase SDK (mm.purchasesdk.Purchase), which no registry
 * serves. Written from its caller, MMSMSPay. Like the SDK, init and order answer later, on the
 * main thread, through the listener. No SMS is sent and nothing is billed: every order answers
 * unpaid unless a test's own call to setPaid(true) says the user paid.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {

    /** One of the result codes MMSMSPay counts as paid. */
    public static final String PAID = "1030000";
    /** A result code MMSMSPay does not count as paid. */
    public static final String UNPAID = "-1";

    private static Purchase sInstance;
    private static boolean sPaid = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Purchase getInstance() {
        if (sInstance == null) {
            sInstance = new Purchase();
        }
        return sInstance;
    }

    /** Tests only: whether the next orders are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Ignores its arguments; the MM SDK keeps the app id and key for init and order.
     */
    public void setAppInfo(String appId, String appKey, int count) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish("100");
            }
        });
    }

    public void order(Context context, String payCode, int count, String tradeId, boolean thisTime,
            final OnPurchaseListener listener) {
        final String code = sPaid ? PAID : UNPAID;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, new HashMap());
            }
        });
    }
}
