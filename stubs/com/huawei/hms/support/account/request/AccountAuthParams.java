// Stand-in for HMS Core's AccountAuthParams: the sign-in parameters; the stand-in has no options.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
