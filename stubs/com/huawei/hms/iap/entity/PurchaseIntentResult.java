// Stand-in for HMS IAP's PurchaseIntentResult: a status whose resolution is the checkout page.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getReturnCode() {
        return status.getStatusCode();
    }

    public String getErrMsg() {
        return status.getStatusCode() == 0 ? "success" : "status " + status.getStatusCode();
    }
}
