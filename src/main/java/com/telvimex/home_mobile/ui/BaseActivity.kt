package com.telvimex.home_mobile.ui

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission

open class BaseActivity : AppCompatActivity() {

    fun requestPermission(permission: String, listener: PermissionListener) {
        TedPermission.create()
            .setPermissionListener(listener)
            .setPermissions(permission)
            .check()
    }

    // The picked file of a chooser result; an empty Uri when the result carries none.
    fun getResultUri(data: Intent?): Uri = data?.data ?: Uri.EMPTY
}
