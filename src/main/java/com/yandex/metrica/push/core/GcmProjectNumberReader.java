/*
 * Reads a project number from the app manifest meta-data key ymp_gcm_project_number. It accepts
 * only a value of the form number:X with X non-empty and returns X; anything else yields null.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public final class GcmProjectNumberReader {
    public final Context context;

    public GcmProjectNumberReader(Context context) {
        this.context = context;
    }

    public final String getProjectNumber() {
        try {
            // при любой ошибке, в том числе если тег в манифесте не объявлен, возвращается null
            String projectNumber = null;
            android.content.pm.ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(
                this.context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The labeled block lets each failed check jump straight to the return with
            // projectNumber still null.
            scan: {
                String temp = bundle.getString("ymp_gcm_project_number");
                if (TextUtils.isEmpty(temp)) {
                    break scan;
                }
                // ожидается формат "number:<номер проекта>"
                String[] receivedNumberByDivider = temp.split(":");
                // Example: "number:12345" splits into two parts and yields "12345"; "12345",
                // "num:1" and "number:1:2" give null, and "number:" splits to one part because
                // trailing empty strings are dropped.
                if (receivedNumberByDivider.length != 2 || !"number".equals(receivedNumberByDivider[0]) || receivedNumberByDivider[1].length() <= 0) {
                    break scan;
                }
                projectNumber = receivedNumberByDivider[1];
            }
            return projectNumber;
        }
        catch (Exception ignored) {
        }
        return null;
    }
}
