// Stand-in for HMS IAP's IapClientHelper.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.AccountAuthManager;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    /** Reads the IAP sign-in page's return code; 0 signs the account in. */
    public static int parseRespCodeFromIntent(Intent intent) {
        int returnCode = intent.getIntExtra(IapClient.RETURN_CODE, -1);
        if (returnCode == 0) {
            AccountAuthManager.signIn();
        }
        return returnCode;
    }
}
