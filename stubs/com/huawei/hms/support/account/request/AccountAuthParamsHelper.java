// Stand-in for HMS Core's AccountAuthParamsHelper.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    /**
     * Returns the given params as they are, where HMS builds new params from the options set on
     * the helper.
     */
    public AccountAuthParams createParams() {
        return params;
    }
}
