// Stand-in for HMS IAP's IsEnvReadyResult: the stand-in's result holds nothing that the caller reads.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
