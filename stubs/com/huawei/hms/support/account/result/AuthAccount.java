// Stand-in for HMS Core's AuthAccount: the signed-in account, which the caller only passes on.
package com.huawei.hms.support.account.result;

import java.io.Serializable;

public class AuthAccount implements Serializable {
}
