// Stand-in for HMS IAP's OwnedPurchasesReq: the stand-in store has one price type, so it is not kept.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public void setPriceType(int priceType) {
    }
}
