// Stand-in for HMS IAP's client (billing, which can't be had here). It shares HMS Core's signed-in
// state with the account stand-in and keeps the owned purchases beside it. The store sells
// nothing: its checkout page always answers unpaid (60000), and only a test's own call to
// addOwnedPurchase makes a purchase owned.
package com.huawei.hms.iap;

import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IapClient {
    /** The extras of a page's answer. */
    public static final String RETURN_CODE = "returnCode";
    public static final String PURCHASE_DATA = "inAppPurchaseData";
    public static final String PURCHASE_SIGNATURE = "inAppDataSignature";
    public static final int NOT_SIGNED_IN = 60050;
    public static final int CANCELLED = 60000;
    public static final int NOT_OWNED = 60052;

    private static final String PURCHASE = "purchase.";
    private static final String SIGNATURE = "signature.";

    public Task<IsEnvReadyResult> isEnvReady() {
        if (AccountAuthManager.isSignedIn()) {
            return Task.forResult(new IsEnvReadyResult());
        }
        // The sign-in page's intent carries RETURN_CODE 0, so returned unchanged it reads as a
        // completed sign-in; in HMS the sign-in page's answer comes from the user.
        Intent signInPage = new Intent("com.huawei.hms.iap.SIGN_IN").putExtra(RETURN_CODE, 0);
        return Task.forException(new IapApiException(new Status(NOT_SIGNED_IN, signInPage)));
    }

    /**
     * Returns every stored purchase whatever the request asks for; HMS IAP returns only purchases
     * of the requested price type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        SharedPreferences hmsCore = AccountAuthManager.hmsCore();
        List<String> purchases = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String key : hmsCore.getAll().keySet()) {
            if (key.startsWith(PURCHASE)) {
                purchases.add(hmsCore.getString(key, null));
                signatures.add(hmsCore.getString(SIGNATURE + key.substring(PURCHASE.length()), null));
            }
        }
        return Task.forResult(new OwnedPurchasesResult(purchases, signatures));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent checkout = new Intent("com.huawei.hms.iap.CHECKOUT").putExtra(RETURN_CODE, CANCELLED);
        return Task.forResult(new PurchaseIntentResult(new Status(0, checkout)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String token = req.getPurchaseToken();
        SharedPreferences hmsCore = AccountAuthManager.hmsCore();
        if (!hmsCore.contains(PURCHASE + token)) {
            return Task.forException(new IapApiException(new Status(NOT_OWNED, null)));
        }
        hmsCore.edit().remove(PURCHASE + token).remove(SIGNATURE + token).apply();
        return Task.forResult(new ConsumeOwnedPurchaseResult());
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
        return new PurchaseResultInfo(
                intent.getIntExtra(RETURN_CODE, -1),
                intent.getStringExtra(PURCHASE_DATA),
                intent.getStringExtra(PURCHASE_SIGNATURE));
    }

    /** For tests only: the store holds this purchase JSON, with its signature, as owned. */
    public static void addOwnedPurchase(String inAppPurchaseData, String signature) throws JSONException {
        String token = new InAppPurchaseData(inAppPurchaseData).getPurchaseToken();
        AccountAuthManager.hmsCore().edit()
                .putString(PURCHASE + token, inAppPurchaseData)
                .putString(SIGNATURE + token, signature)
                .apply();
    }
}
