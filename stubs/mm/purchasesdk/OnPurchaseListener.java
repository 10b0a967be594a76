/*
 * Stand-in for China Mobile MM's purchase SDK listener (mm.purchasesdk.OnPurchaseListener), which
 * no registry serves. Written from its caller, MMSMSPay: the SDK reports its init and each
 * order's billing result through it.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

    void onInitFinish(String code);

    void onBillingFinish(String code, HashMap arg1);

    void onQueryFinish(String code, HashMap arg1);

    void onUnsubscribeFinish(String code);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();
}
