// Stand-in for the HMS app store's update client (an app store, which can't be had here). The
// store's newest versionCode of this app comes from the system property hms.store.versionCode;
// unset, the store has nothing newer.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static final String STORE_VERSION = "hms.store.versionCode";
    /** The status in onUpdateInfo's intent: a newer version, or none. */
    public static final int STATUS_NEW_VERSION = 1;
    public static final int STATUS_NO_NEW_VERSION = 0;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onUpdateStoreError(-1);
            return;
        }
        int store = Integer.getInteger(STORE_VERSION, 0);
        Intent intent = new Intent();
        if (store > installed) {
            intent.putExtra("status", STATUS_NEW_VERSION);
            intent.putExtra("updatesdk_update_info", new ApkUpgradeInfo(store));
        } else {
            intent.putExtra("status", STATUS_NO_NEW_VERSION);
        }
        callBack.onUpdateInfo(intent);
    }

    /**
     * forceUpdate is ignored here, and the dialog only names the version and offers an OK button,
     * whereas the HMS store's dialog leads on to the update.
     */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        String message = "Version " + info.getVersionCode() + " is out.";
        Log.i("AppUpdateClient", "update dialog: " + message);
        new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
