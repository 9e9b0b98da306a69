// Stand-in for HMS Core's AccountAuthManager. HMS Core's one signed-in state on this phone is kept
// in the app's preferences (nobody is signed in at start); the IAP stand-in shares it.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public final class AccountAuthManager {
    public static final String EXTRA_ACCOUNT = "hms_account";
    /** The status of a sign-in page result that holds no account. */
    public static final int NO_ACCOUNT = 2002;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /** Reads the sign-in page's answer: an account signs in, anything else fails. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent intent) {
        Object account = intent.getSerializableExtra(EXTRA_ACCOUNT);
        if (account instanceof AuthAccount) {
            signIn();
            return Task.forResult((AuthAccount) account);
        }
        return Task.forException(new ApiException(new Status(NO_ACCOUNT, null)));
    }

    public static boolean isSignedIn() {
        return hmsCore().getBoolean("signedIn", false);
    }

    public static void signIn() {
        hmsCore().edit().putBoolean("signedIn", true).apply();
    }

    public static SharedPreferences hmsCore() {
        return ActivityThread.currentApplication().getSharedPreferences("hms_core", Context.MODE_PRIVATE);
    }
}
