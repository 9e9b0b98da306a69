// Stand-in for HMS Core's account service (a sign-in service, which can't be had here).
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    /** The status of a silent sign-in with nobody signed in. */
    public static final int NOT_SIGNED_IN = 2001;

    public Task<AuthAccount> silentSignIn() {
        // Signed-in state comes from AccountAuthManager here, not from HMS Core on the device.
        if (AccountAuthManager.isSignedIn()) {
            return Task.forResult(new AuthAccount());
        }
        return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
    }

    /** The sign-in page; its intent carries the page's answer, a signed-in account. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN").putExtra(AccountAuthManager.EXTRA_ACCOUNT, new AuthAccount());
    }
}
