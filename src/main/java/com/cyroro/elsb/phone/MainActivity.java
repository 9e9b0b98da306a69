/*
 * Bridges a Flutter method channel to HMS account sign-in, app update checks, in-app purchases and
 * a wear-engine helper. Dart calls arrive in handleMethodCall, which starts the matching
 * asynchronous HMS task and usually answers at once with 1. Real outcomes reach Dart later as
 * channel calls that postToChannel runs on the main thread. Purchase flows first check IAP
 * readiness, then query owned purchases, verify each record's signature and product ID, and either
 * report ownership or start a purchase. Screens opened for sign-in or payment return through
 * onActivityResult, keyed by request code, and the last verified purchase JSON stays in
 * pendingPurchase until consumeGoods consumes it.
 */
package com.cyroro.elsb.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

import wear.engine.WearEngineHelper;

public class MainActivity extends FlutterActivity {
    /**
     * Channel name shared with the Dart side; both ends must use the same string or calls are
     * never delivered.
     */
    private static final String CHANNEL = "com.cyroro.elsb.phone/channel";

    /**
     * Raw purchase JSON of the latest verified record whose purchase state is 0. It is set by the
     * ownership query handlers and the payment result, and it is reset to empty after a successful
     * consume. An empty string means there is nothing to consume.
     */
    public String pendingPurchase = "";
    /**
     * Null until configureFlutterEngine runs; postToChannel drops every message while it is null.
     */
    public MethodChannel channel;
    /**
     * Created lazily by ensureAuthService from authParams and then reused by every later sign-in
     * call.
     */
    public AccountAuthService authService;
    public AccountAuthParams authParams;
    /**
     * Channel calls must run on the platform (main) thread, and HMS task callbacks are routed
     * through this handler before they reach Dart.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends a fire-and-forget call to Dart with no reply handling. If the engine has not been
     * configured yet, the message is silently lost rather than queued.
     */
    public void postToChannel(String method, Object arguments) {
        if (channel != null) {
            mainHandler.post(() -> invokeChannelMethod(method, arguments));
        }
    }

    @Override
    public void configureFlutterEngine(final FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        // Every Dart call on this channel enters through handleMethodCall.
        channel.setMethodCallHandler(this::handleMethodCall);
    }

    private void invokeChannelMethod(String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }

    /**
     * Most branches reply success(1) as soon as the work has been started, so the reply means only
     * "started". The real result arrives later as a separate call from native code to Dart.
     * getConnectedDevice is the only branch that answers with data, and any unknown method name
     * gets notImplemented.
     */
    private void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("hmsInit")) {
            initHms();
            result.success(1);
        } else if (methodCall.method.equals("checkUpdate")) {
            checkAppUpdate();
            result.success(1);
        } else if (methodCall.method.equals("silentSignInByHwId")) {
            silentSignIn();
            result.success(1);
        } else if (methodCall.method.equals("signInNewWayByHwId")) {
            startSignInIntent();
            result.success(1);
        } else if (methodCall.method.equals("buyGoods")) {
            checkEnvForPurchase();
            result.success(1);
        } else if (methodCall.method.equals("checkIsBuy")) {
            checkIsBuy();
            result.success(1);
        } else if (methodCall.method.equals("consumeGoods")) {
            consumeGoods();
            result.success(1);
        } else if (methodCall.method.equals("initWearEngine")) {
            initWearEngine();
            result.success(1);
        } else if (methodCall.method.equals("getConnectedDevice")) {
            // This branch replies on its own with the device info or an error, so it must not also
            // call result.success.
            getConnectedDevice(result);
        } else if (methodCall.method.equals("sendMessageToWatch")) {
            sendMessageToWatch(methodCall.argument("message"));
            result.success(1);
        } else {
            result.notImplemented();
        }
    }

    /**
     * The channel is handed to the helper so it can talk to Dart itself. The call only works after
     * configureFlutterEngine has set channel.
     */
    public final void initWearEngine() {
        WearEngineHelper.getInstance().init(this, channel);
    }

    public final void getConnectedDevice(MethodChannel.Result result) {
        try {
            // Any exception from the helper becomes an error reply with code
            // getConnectedDeviceError instead of crashing the call.
            result.success(WearEngineHelper.getInstance().getDeviceInfo());
        } catch (Exception exception) {
            result.error("getConnectedDeviceError", exception.getMessage(), null);
        }
    }

    public final void sendMessageToWatch(String message) {
        WearEngineHelper.getInstance().ping(message);
    }

    /**
     * Initializes the JOS apps client. On success it runs checkAppUpdate, so the update check
     * happens both after init and whenever Dart sends checkUpdate.
     */
    public final void initHms() {

        // This local variable shadows the authParams field, which init leaves unchanged.
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;

        AppParams appParams = new AppParams(authParams);

        JosApps.getJosAppsClient(this)
                .init(appParams)
                .addOnSuccessListener(this::onInitSuccess)
                .addOnFailureListener(MainActivity::onInitFailure);
    }

    private void onInitSuccess(Void result) {
        Log.d("MainActivity", "init success");
        checkAppUpdate();

    }

    /**
     * Failure is only logged, and Dart receives no message about it.
     */
    public static void onInitFailure(Exception exception) {
        Log.d("MainActivity", "init failed, " + exception.getMessage());
    }

    public void checkAppUpdate() {
        // The callback holds the activity only weakly, so a pending update check does not keep a
        // destroyed activity alive.
        CheckUpdateCallBack callBack = new UpdateCheckCallback(this);
        JosApps.getAppUpdateClient(this).checkAppUpdate(this, callBack);
    }

    /**
     * Receives update-check results. Only onUpdateInfo acts; the other callbacks either log or
     * ignore their codes.
     */
    public static class UpdateCheckCallback implements CheckUpdateCallBack {
        /**
         * Dereferenced only when an update dialog has to be shown; if the activity has been
         * collected, the dialog is skipped.
         */
        public final WeakReference<Context> contextRef;

        public UpdateCheckCallback(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w("MainActivity", "info not instanceof ApkUpgradeInfo");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // Missing int extras read as -99, which makes an absent status or fail cause
                // visible in the log.
                Log.i("MainActivity", "check update status is:" + intent.getIntExtra("status", -99));
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                Log.i("MainActivity", "rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // A dialog appears only when the extra holds an ApkUpgradeInfo; any other payload,
                // or null, means there is no update to show.
                if (info instanceof ApkUpgradeInfo) {
                    Context context = contextRef.get();
                    if (context != null) {
                        JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                    }

                    Log.i("MainActivity", "check update success and there is a new update");
                }

                Log.i("MainActivity", "check update isExit=" + isExit);
                // When the update intent carries compulsoryUpdateCancel=true, the whole process
                // ends through System.exit(0). This runs after the dialog has been requested.
                if (isExit) {
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Tries to sign in without UI. Success posts silentSignInByHwId true to Dart, and an
     * ApiException failure falls back to the interactive sign-in screen.
     */
    public final void silentSignIn() {
        ensureAuthService();

        Task<AuthAccount> task = authService.silentSignIn();

        task.addOnSuccessListener(this::onSignInSuccess);
        task.addOnFailureListener(this::onSilentSignInFailure);
    }

    public final void startSignInIntent() {
        // The auth service must exist before getSignInIntent can be called.
        ensureAuthService();

        Intent intent = authService.getSignInIntent();
        intent.putExtra("intent.extra.isfullscreen", true);

        // Request code 1111 routes the returned screen to handleSignInResult in onActivityResult.
        startActivityForResult(intent, 1111);
    }

    /**
     * Only an ApiException triggers the interactive fallback. Any other exception is dropped, and
     * Dart hears nothing.
     */
    private void onSilentSignInFailure(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Log.d("MainActivity", "静默登录失败: " + apiException.getStatusCode());
            startSignInIntent();
        }
    }

    /**
     * Params are built before the service because the service is created from them. Both are kept,
     * so repeated sign-ins reuse one service.
     */
    public final void ensureAuthService() {
        if (authParams == null) {
            authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        }
        if (authService == null) {
            authService = AccountAuthManager.getService(this, authParams);
        }
    }

    /**
     * The account object is not used; Dart only learns that sign-in succeeded.
     */
    public final void onSignInSuccess(AuthAccount account) {
        postToChannel("silentSignInByHwId", true);
    }

    /**
     * Entry for "buyGoods". Once IAP reports ready, queryPaymentStatus either reports an existing
     * purchase or starts a new one. If readiness fails, handleIsEnvReadyError may route through a
     * sign-in screen first.
     */
    public final void checkEnvForPurchase() {

        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();

        task.addOnSuccessListener(this::onEnvReadyQueryPurchases)
                .addOnFailureListener(this::handleIsEnvReadyError);

    }

    /**
     * Status 60050, an account that is not signed in, launches the IAP sign-in resolution with
     * request code 3003. That result comes back to handleLoginResultForEnv, which resumes with
     * queryPaymentStatus. Status 60054, a region where IAP settlement is unsupported, and every
     * other failure are only logged.
     */
    private void handleIsEnvReadyError(Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException apiException = (IapApiException) exception;
            Status status = apiException.getStatus();

            if (status.getStatusCode() == 60050) {
                Log.d("MainActivity", "isEnvReady: 未登录帐号");

                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this, 3003);
                    } catch (IntentSender.SendIntentException se) {
                        Log.d(
                                "MainActivity",
                                "isEnvReady: 启动IAP返回的登录页面失败" + se.getMessage());
                    }
                }
            } else if (status.getStatusCode() == 60054) {
                Log.d(
                        "MainActivity",
                        "isEnvReady: 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
            } else {
                Log.d("MainActivity", "isEnvReady: getStatusCode=" + status.getStatusCode());
            }
        } else {
            Log.d("MainActivity", "isEnvReady: 其他外部错误");
        }
    }

    private void onEnvReadyQueryPurchases(IsEnvReadyResult result) {
        queryPaymentStatus();
    }

    /**
     * Entry for "checkIsBuy". It does the same readiness check, but success goes to
     * queryOwnedPurchases, which only reports ownership to Dart and never starts a purchase.
     */
    public final void checkIsBuy() {
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();

        task.addOnSuccessListener(this::onEnvReadyCheckBuy)
                .addOnFailureListener(this::handleCheckIsBuyError);
    }

    /**
     * Mirrors handleIsEnvReadyError except for request code 2701. That code sends the sign-in
     * result to handleLoginResultForPurchase, which resumes with queryOwnedPurchases.
     */
    private void handleCheckIsBuyError(Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException apiException = (IapApiException) exception;
            Status status = apiException.getStatus();

            if (status.getStatusCode() == 60050) {
                Log.d("MainActivity", "checkIsBuy: 未登录帐号");

                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this, 2701);
                    } catch (IntentSender.SendIntentException se) {
                        Log.d(
                                "MainActivity",
                                "checkIsBuy: 启动IAP返回的登录页面失败" + se.getMessage());
                    }
                }
            } else if (status.getStatusCode() == 60054) {
                Log.d(
                        "MainActivity",
                        "checkIsBuy: 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
            } else {
                Log.d("MainActivity", "checkIsBuy: getStatusCode=" + status.getStatusCode());
            }
        } else {
            Log.d("MainActivity", "checkIsBuy: 其他外部错误");
        }
    }

    private void onEnvReadyCheckBuy(IsEnvReadyResult result) {
        queryOwnedPurchases();
    }

    /**
     * Queries owned purchases of price type 1, the same type startPurchase buys. Results go to
     * onOwnedPurchasesQueried, which may start a purchase.
     */
    public final void queryPaymentStatus() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(1);

        Iap.getIapClient(getActivity())
                .obtainOwnedPurchases(req)
                .addOnSuccessListener(this::onOwnedPurchasesQueried)
                .addOnFailureListener(MainActivity::logOwnedPurchasesFailure);
    }

    /**
     * Sends the same query as queryPaymentStatus, but results go to handleOwnedPurchases, which
     * only reports true or false.
     */
    public final void queryOwnedPurchases() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(1);

        Iap.getIapClient(getActivity())
                .obtainOwnedPurchases(req)
                .addOnSuccessListener(this::handleOwnedPurchases)
                .addOnFailureListener(MainActivity::logOwnedPurchasesError);
    }

    // 已购买则通知，否则发起购买
    private void onOwnedPurchasesQueried(OwnedPurchasesResult result) {
        Log.i("MainActivity", "obtainOwnedPurchases: 提供非消耗型商品对应的服务");
        if (result != null
                && result.getInAppPurchaseDataList() != null
                && !result.getInAppPurchaseDataList().isEmpty()) {
            Log.i("MainActivity", "obtainOwnedPurchases: size=" + result.getInAppPurchaseDataList().size());
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String inPurchaseData = result.getInAppPurchaseDataList().get(i);
                // The signature at index i is taken as the signature of the data entry at index i,
                // so both lists are read in parallel.
                String signature = result.getInAppSignature().get(i);
                Log.i("MainActivity", "obtainOwnedPurchases: 检查支付状态");
                // Passes only when the RSA signature checks out against this public key and the
                // product ID is the one this app sells.
                boolean ret = verifyPurchase(inPurchaseData, signature, "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAosY1hyMlgkoUHVuwAeLCcqCycB/fuXeBdvZ+Eq/Uvc3kDf5kmLpeaxD7qoc7ll6vQaepIfUTk01LAZbQRgHa9EbMQxRcLDYXVrNVN2HhpPxXqsm5b8G2Y0+8uxqL+UlA6mSLRMU5sK3SVc07soaTqUFyoc/me57B2B9dWB7zz1bYBwUiyy0qlxakLYg76GDiS8Tr49NhLTywn29bfUkaWdLuY2NJyuVy+Ahg4REsJ3RWkKeO02og7Z+gI2DTL3zG/3HSpI74aE690d827Lth0RN7jKE9pCj8zMY54Wuv+dFShlGmf/WdR75infWhZgUFk0wo3V7E1c462ecrhkATmsz7Oa+U/pcDjgN6IPxrddXedFwNohVBecciCFmeOb4yS/2zpQnqoIzKoMfC9Qbm4W4nkdoS0Q7Dn4WKAjeRZBnxcJO5/dTiGuWsLD6M8V2itUWXVvpDn5pECkpzxtbrXPM4qg/r++zrSQ4GQL/eDdsZ83eCxnAlwEsUy798vuHjAgMBAAE=");
                Log.i("MainActivity", "obtainOwnedPurchases: 检查支付状态2");
                if (ret) {
                    try {
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inPurchaseData);
                        // Purchase state 0 is treated as purchased.
                        if (inAppPurchaseData.getPurchaseState() == 0) {
                            pendingPurchase = inPurchaseData;
                            postToChannel("paymentWatch", 2);
                            Log.d("MainActivity", "obtainOwnedPurchases: " + "已购买");
                        } else {
                            startPurchase();
                        }
                    } catch (JSONException e) {
                        Log.d("MainActivity", "onSuccess: " + e.getMessage());
                    }
                } else {
                    startPurchase();
                    Log.d("MainActivity", "obtainOwnedPurchases: " + "验证失败");
                }
            }
        } else {
            startPurchase();
            Log.d("MainActivity", "obtainOwnedPurchases: " + "没有购买记录");
        }

    }

    /**
     * Uses the same verification loop as onOwnedPurchasesQueried but never buys. It posts
     * paymentWatchCheck true for a verified record in state 0, and false for anything else or for
     * an empty list.
     */
    private void handleOwnedPurchases(OwnedPurchasesResult result) {
        Log.i("MainActivity", "obtainOwnedPurchases: 提供非消耗型商品对应的服务");
        if (result != null
                && result.getInAppPurchaseDataList() != null
                && !result.getInAppPurchaseDataList().isEmpty()) {
            Log.i("MainActivity", "obtainOwnedPurchases: size=" + result.getInAppPurchaseDataList().size());
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String inPurchaseData = result.getInAppPurchaseDataList().get(i);
                String signature = result.getInAppSignature().get(i);
                Log.i("MainActivity", "obtainOwnedPurchases: 检查支付状态");
                boolean ret = verifyPurchase(inPurchaseData, signature, "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAosY1hyMlgkoUHVuwAeLCcqCycB/fuXeBdvZ+Eq/Uvc3kDf5kmLpeaxD7qoc7ll6vQaepIfUTk01LAZbQRgHa9EbMQxRcLDYXVrNVN2HhpPxXqsm5b8G2Y0+8uxqL+UlA6mSLRMU5sK3SVc07soaTqUFyoc/me57B2B9dWB7zz1bYBwUiyy0qlxakLYg76GDiS8Tr49NhLTywn29bfUkaWdLuY2NJyuVy+Ahg4REsJ3RWkKeO02og7Z+gI2DTL3zG/3HSpI74aE690d827Lth0RN7jKE9pCj8zMY54Wuv+dFShlGmf/WdR75infWhZgUFk0wo3V7E1c462ecrhkATmsz7Oa+U/pcDjgN6IPxrddXedFwNohVBecciCFmeOb4yS/2zpQnqoIzKoMfC9Qbm4W4nkdoS0Q7Dn4WKAjeRZBnxcJO5/dTiGuWsLD6M8V2itUWXVvpDn5pECkpzxtbrXPM4qg/r++zrSQ4GQL/eDdsZ83eCxnAlwEsUy798vuHjAgMBAAE=");
                Log.i("MainActivity", "obtainOwnedPurchases: 检查支付状态2");
                if (ret) {
                    try {
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inPurchaseData);
                        if (inAppPurchaseData.getPurchaseState() == 0) {
                            pendingPurchase = inPurchaseData;
                            postToChannel("paymentWatchCheck", true);
                            Log.d("MainActivity", "obtainOwnedPurchases: " + "已购买");
                        } else {
                            postToChannel("paymentWatchCheck", false);
                        }
                    } catch (JSONException e) {
                        Log.d("MainActivity", "onSuccess: " + e.getMessage());
                    }
                } else {
                    postToChannel("paymentWatchCheck", false);
                    Log.d("MainActivity", "obtainOwnedPurchases: " + "验证失败");
                }
            }
        } else {
            postToChannel("paymentWatchCheck", false);
            Log.d("MainActivity", "obtainOwnedPurchases: " + "没有购买记录");
        }
    }

    /**
     * Query failures are only logged; Dart receives no paymentWatch message in this case.
     */
    public static void logOwnedPurchasesFailure(Exception exception) {
        if (exception instanceof IapApiException) {
            Log.d(
                    "MainActivity",
                    "obtainOwnedPurchases failed: " + ((IapApiException) exception).getStatusCode());
        } else {
            Log.d("MainActivity", "obtainOwnedPurchases failed: 其他外部错误");
        }
    }

    /**
     * Failures of the check-only query are likewise only logged, so Dart gets no paymentWatchCheck
     * reply.
     */
    public static void logOwnedPurchasesError(Exception exception) {
        if (exception instanceof IapApiException) {
            Log.d(
                    "MainActivity",
                    "obtainOwnedPurchases failed: " + ((IapApiException) exception).getStatusCode());
        } else {
            Log.d("MainActivity", "obtainOwnedPurchases failed: 其他外部错误");
        }
    }

    /**
     * Tells Dart a purchase is starting and then asks IAP for a purchase intent. A successful
     * intent is launched by launchPurchaseIntent, and the payment screen returns under request
     * code 1008.
     */
    public final void startPurchase() {
        Log.d("MainActivity", "createPurchaseIntent: 商品购买");
        postToChannel("createPurchaseIntent", true);
        // 商品购买相关逻辑。
        PurchaseIntentReq req = new PurchaseIntentReq();
        // 商品ID。
        req.setProductId("dynasty_watch20250412_6");
        // Must match the price type used in the ownership queries, or an existing purchase would
        // not be found by them.
        req.setPriceType(1);
        // 开发者透传字段。
        req.setDeveloperPayload("watch");
        // Captured once so the asynchronous success callback launches the cashier on the same
        // activity that made the request.
        Activity currentActivity = getActivity();
        Task<PurchaseIntentResult> task =
                Iap.getIapClient(currentActivity).createPurchaseIntent(req);
        task.addOnSuccessListener(result -> launchPurchaseIntent(currentActivity, result))
                .addOnFailureListener(MainActivity::logPurchaseIntentError);

    }

    /**
     * Opens the cashier screen only when the returned status carries a resolution. Without one,
     * the result is logged and nothing is shown.
     */
    public static void launchPurchaseIntent(Activity currentActivity, PurchaseIntentResult result) {
        Log.i("MainActivity", "createPurchaseIntent: 获取创建订单的结果" + result.getErrMsg());
        Status status = result.getStatus();
        Log.i("MainActivity", "createPurchaseIntent: " + result.getReturnCode());
        if (status.hasResolution()) {
            try {
                Log.i("MainActivity", "createPurchaseIntent: 启动IAP返回的收银台页面");
                // Request code 1008 sends the payment outcome to the payment branch of
                // onActivityResult.
                status.startResolutionForResult(currentActivity, 1008);
            } catch (IntentSender.SendIntentException exp) {
                Log.d("MainActivity", "createPurchaseIntent: 获取创建订单的结果" + exp.getMessage());
            }
        }
    }

    /**
     * Intent-creation failures are only logged; Dart has already received createPurchaseIntent
     * true and gets no follow-up.
     */
    public static void logPurchaseIntentError(Exception exception) {
        if (exception instanceof IapApiException) {
            Log.d("MainActivity", "createPurchaseIntent: 失败 " + ((IapApiException) exception).getStatusCode());
        } else {
            Log.d("MainActivity", "createPurchaseIntent: " + "其他外部错误");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3003) {
            handleLoginResultForEnv(data);
        } else if (requestCode == 2701) {
            handleLoginResultForPurchase(data);
        } else if (requestCode == 1111) {
            handleSignInResult(data);
        } else if (requestCode == 1008) {
            // 此处以请求码为例，调用支付接口后，您可以在onActivityResult接口中处理支付的结果。
            if (data == null) {
                Log.e("MainActivity", "onActivityResult: data is null");
                return;
            }
            // Extracts the payment return code, the purchase JSON and its signature from the
            // cashier's result intent.
            PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Code 60000 (user cancelled) reports paymentWatch 0. Codes -1, 1 and 60051 are only
            // logged, and Dart gets nothing. Code 0 goes on to verification. Any code not listed
            // falls out of the switch with no message.
            switch (result.getReturnCode()) {
                case 60000:
                    // 用户取消支付。
                    postToChannel("paymentWatch", 0);
                    Log.i("MainActivity", "onActivityResult: 用户取消支付");
                    break;
                case -1:
                case 1:
                case 60051:
                    Log.i(
                            "MainActivity",
                            "onActivityResult: order state code " + result.getReturnCode());
                    break;
                case 0:
                    // 支付成功后，对支付结果字符串inAppPurchaseData使用支付请求时选择的密钥类型进行验签。
                    String inAppPurchaseData = result.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = result.getInAppDataSignature();
                    // 使用您的IAP公钥验签商品信息。
                    Log.i("MainActivity", "onActivityResult: 支付成功");
                    // A success code alone does not grant the purchase; the returned data is
                    // verified the same way as records from the ownership query.
                    boolean ret = verifyPurchase(inAppPurchaseData, inAppPurchaseDataSignature, "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAosY1hyMlgkoUHVuwAeLCcqCycB/fuXeBdvZ+Eq/Uvc3kDf5kmLpeaxD7qoc7ll6vQaepIfUTk01LAZbQRgHa9EbMQxRcLDYXVrNVN2HhpPxXqsm5b8G2Y0+8uxqL+UlA6mSLRMU5sK3SVc07soaTqUFyoc/me57B2B9dWB7zz1bYBwUiyy0qlxakLYg76GDiS8Tr49NhLTywn29bfUkaWdLuY2NJyuVy+Ahg4REsJ3RWkKeO02og7Z+gI2DTL3zG/3HSpI74aE690d827Lth0RN7jKE9pCj8zMY54Wuv+dFShlGmf/WdR75infWhZgUFk0wo3V7E1c462ecrhkATmsz7Oa+U/pcDjgN6IPxrddXedFwNohVBecciCFmeOb4yS/2zpQnqoIzKoMfC9Qbm4W4nkdoS0Q7Dn4WKAjeRZBnxcJO5/dTiGuWsLD6M8V2itUWXVvpDn5pECkpzxtbrXPM4qg/r++zrSQ4GQL/eDdsZ83eCxnAlwEsUy798vuHjAgMBAAE=");
                    if (ret) {
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                                pendingPurchase = inAppPurchaseData;
                                // Dart reads paymentWatch 1 as a fresh purchase, 2 as an existing
                                // purchase found by the query, and 0 as cancelled or rejected.
                                postToChannel("paymentWatch", 1);
                                Log.d("MainActivity", "obtainOwnedPurchases: " + "已购买");
                            } else {
                                postToChannel("paymentWatch", 0);
                            }
                        } catch (JSONException e) {
                            Log.d("MainActivity", "onSuccess: " + e.getMessage());
                        }
                    } else {
                        postToChannel("paymentWatch", 0);
                        Log.d("MainActivity", "obtainOwnedPurchases: " + "验证失败");
                    }
                    break;
            }
        } else {
            Log.d("MainActivity", "onActivityResult: unknown requestCode");
        }
    }

    /**
     * Null data is ignored without any message to Dart. Return code 0 reports sign-in true and
     * resumes the check-only ownership query that the sign-in interrupted.
     */
    public final void handleLoginResultForPurchase(Intent data) {
        if (data != null) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                postToChannel("silentSignInByHwId", true);
                queryOwnedPurchases();
            } else {
                postToChannel("silentSignInByHwId", false);
                Log.d("MainActivity", "onActivityResult: 登录失败returnCode=" + returnCode);
            }
        }
    }

    /**
     * Handles the interactive sign-in screen. Success goes through onSignInSuccess, so Dart sees
     * the same silentSignInByHwId true as after silent sign-in.
     */
    public final void handleSignInResult(Intent data) {
        if (data == null) {
            Log.d("MainActivity", "handleSignInResult: signIn intent is null");
            return;
        }
        Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
        if (authAccountTask.isSuccessful()) {
            AuthAccount authAccount = authAccountTask.getResult();
            onSignInSuccess(authAccount);
            Log.i("MainActivity", "Sign in success.");
        } else {
            postToChannel("silentSignInByHwId", false);
            // The task's exception is cast to ApiException to log its status code.
            Log.e("MainActivity", "sign in failed : " + ((ApiException) authAccountTask.getException()).getStatusCode());
        }
    }

    /**
     * Same as handleLoginResultForPurchase, but it resumes queryPaymentStatus, so a successful
     * sign-in continues into the buying flow.
     */
    public final void handleLoginResultForEnv(Intent data) {
        if (data != null) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                postToChannel("silentSignInByHwId", true);
                queryPaymentStatus();
            } else {
                postToChannel("silentSignInByHwId", false);
                Log.d("MainActivity", "onActivityResult: 登录失败returnCode=" + returnCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing pendingPurchase makes a repeated consumeGoods a no-op. Posting paymentWatchCheck
     * false tells Dart the item is no longer owned.
     */
    private void onConsumeSuccess(ConsumeOwnedPurchaseResult consumeResult) {
        // Consume success
        pendingPurchase = "";
        postToChannel("paymentWatchCheck", false);
        Log.i("MainActivity", "onSuccess: 消耗商品");
    }

    /**
     * Consume failures leave pendingPurchase unchanged, so a later consumeGoods retries with the
     * same purchase.
     */
    public static void logConsumeError(Exception e) {
        if (e instanceof IapApiException) {
            Log.e("MainActivity", "consumeGoods onFailure: " + ((IapApiException) e).getStatusCode());
        } else {
            Log.e("MainActivity", "consumeGoods onFailure: 其他外部错误");
        }
    }

    /**
     * Needs a purchase stored earlier by a verified ownership query or payment result; with none
     * it only logs and returns. If the stored JSON fails to parse, the token stays empty and the
     * consume request is still sent.
     */
    public final void consumeGoods() {
        if (pendingPurchase.isEmpty()) {
            Log.i("MainActivity", "consumeGoods: 没有商品");
            return;
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();

        String purchaseToken = "";
        try {
            InAppPurchaseData inApData = new InAppPurchaseData(pendingPurchase);
            purchaseToken = inApData.getPurchaseToken();
        } catch (JSONException e) {
            Log.e("MainActivity", "consumeGoods: " + e.getMessage());
        }

        req.setPurchaseToken(purchaseToken);

        Task<ConsumeOwnedPurchaseResult> task =
                Iap.getIapClient(getActivity()).consumeOwnedPurchase(req);
        task.addOnSuccessListener(this::onConsumeSuccess)
                .addOnFailureListener(MainActivity::logConsumeError);
    }

    @Override
    public void onDestroy() {
        // The wear-engine helper is released before the activity itself is torn down.
        WearEngineHelper.getInstance().release();
        super.onDestroy();
    }

    /**
     * 用RSA公钥校验内容的签名，算法为空时使用SHA256WithRSA
     */
    public static boolean verifySignature(String content, String signature, String publicKey, String algorithm) {

        // Empty content or signature fails immediately, without touching the crypto APIs.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(signature)) {
            return false;
        }

        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }

        // A null or empty algorithm falls back to SHA256WithRSA; verifyPurchase always passes that
        // value explicitly.
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "SHA256WithRSA";
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key string is Base64 of an X.509 SubjectPublicKeyInfo structure, which is the
            // form X509EncodedKeySpec expects.
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signatureChecker = java.security.Signature.getInstance(algorithm);
            signatureChecker.initVerify(pubKey);
            // The UTF-8 bytes of the content string are what the signature covers, so the JSON
            // must be passed exactly as received.
            signatureChecker.update(content.getBytes("utf-8"));

            byte[] encodedSignature = Base64.decode(signature, Base64.DEFAULT);
            return signatureChecker.verify(encodedSignature);
        } catch (NoSuchAlgorithmException e) {
            Log.e("doCheck", "NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e("doCheck", "InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e("doCheck", "InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e("doCheck", "SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("doCheck", "UnsupportedEncodingException" + e);
        }

        return false;
    }

    /**
     * A record passes only if its signature verifies and it names the expected product. Example: a
     * correctly signed record for some other product ID gives true from verifySignature but false
     * from isTargetProduct, so the overall result is false.
     */
    public static boolean verifyPurchase(String inPurchaseData, String signature, String purchasePublicKey) {
        boolean result = MainActivity.verifySignature(inPurchaseData, signature, purchasePublicKey, "SHA256WithRSA");
        if (result) {
            result = MainActivity.isTargetProduct(inPurchaseData);
        }
        return result;
    }

    /**
     * Compares against the same product ID that startPurchase requests. JSON that cannot be parsed
     * counts as a mismatch and returns false.
     */
    public static boolean isTargetProduct(String inPurchaseData) {
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inPurchaseData);
            String productId = inAppPurchaseDataBean.getProductId();
            return productId.equals("dynasty_watch20250412_6");
        } catch (JSONException e) {
            Log.e("MainActivity", "checkProductIdAndPriceAndCurrency: " + e.getMessage());
        }
        return false;
    }
}
