/*
 * Reads one application meta-data entry from the app's own manifest through the PackageManager,
 * and gives null whenever no value can be found.
 */
package com.belvetia.bloodpressuretv.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * The application meta-data value named key in the manifest, as a string; null if the
     * manifest has no such entry.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so that case and a
            // missing key both end as null.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
