/*
 * Checks each permission. At the first one not granted, it asks for the whole array through the
 * fragment or the activity and returns false. It returns true only when all are already granted.
 */
package com.chen.common.util

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/**
 * 权限管理工具类
 *
 */
object PermissionUtils {

    /**
     * 请求权限
     * @return <code>true</code> : 已拥有 <br/><code>false</code> : 未拥有，请求成功后执行对应回调
     */
    fun requestPermissions(activity: Activity, fragment: Fragment,
                           permissions: Array<String>, requestCode: Int): Boolean {
        permissions.forEach {
            // An empty array skips the loop and returns true.
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                // The result goes to this fragment's onRequestPermissionsResult with requestCode,
                // not to the activity's.
                fragment.requestPermissions(permissions, requestCode)
                return false
            }
        }
        return true
    }

    /**
     * 请求权限
     * @return <code>true</code> : 已拥有 <br/><code>false</code> : 未拥有，请求成功后执行对应回调
     */
    fun requestPermissions(activity: Activity,
                           permissions: Array<String>, requestCode: Int): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                // Entries that are already granted are requested again and come back as granted.
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
                return false
            }
        }
        return true
    }

}
