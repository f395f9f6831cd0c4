/*
 * Reads the version code and name of an installed package. The one-argument forms use the app's
 * own package.
 */
package com.chen.common.util

import android.content.Context

object PackageUtils {

    @JvmStatic
    fun getVersionCode(context: Context, packageName: String): Int {
        // getPackageInfo throws NameNotFoundException if the package is not installed.
        return context.packageManager.getPackageInfo(packageName, 0).versionCode
    }

    @JvmStatic
    fun getPackageName(context: Context): String {
        return context.packageName
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return getVersionCode(context, getPackageName(context))
    }

    @JvmStatic
    fun getVersionName(context: Context, packageName: String): String {
        return context.packageManager.getPackageInfo(packageName, 0).versionName
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        return getVersionName(context, getPackageName(context))
    }
}
