package com.telvimex.home_mobile.ui.dialog

import android.Manifest
import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import com.telvimex.home_mobile.R

/**
 * First-run guide to the runtime permissions the app's screens use. Confirming asks for them and
 * reports whether all were granted.
 */
class PermissionDialog(private val activity: Activity) {
    private var listener: PermissionDialogListener? = null

    fun setPermissionListener(listener: PermissionDialogListener) {
        this.listener = listener
    }

    fun show() {
        MaterialAlertDialogBuilder(activity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle("앱 접근 권한 안내")
            .setMessage("서비스 이용을 위해 아래 권한이 필요합니다.\n\n- 위치: 내 주변 매물 찾기\n- 마이크: 음성 검색\n- 저장공간: 파일 첨부")
            .setCancelable(false)
            .setPositiveButton("확인") { _, _ -> requestPermissions() }
            .show()
    }

    private fun requestPermissions() {
        TedPermission.create()
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    listener?.onPermissionResult(true)
                }

                override fun onPermissionDenied(deniedPermissions: List<String>?) {
                    listener?.onPermissionResult(false)
                }
            })
            .setPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .check()
    }
}
