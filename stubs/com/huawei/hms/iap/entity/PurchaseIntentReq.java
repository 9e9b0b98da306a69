// Stand-in for HMS IAP's PurchaseIntentReq: the stand-in checkout answers unpaid for any product,
// so nothing of the request is kept.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    public void setProductId(String productId) {
    }

    public void setPriceType(int priceType) {
    }

    public void setDeveloperPayload(String developerPayload) {
    }
}
