package com.telvimex.home_mobile.ui.dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvimex.home_mobile.HtmlTextUtil
import com.telvimex.home_mobile.R

/**
 * Shows a notice from the server; confirm and cancel go to the listener.
 */
class NotificationSettingDialog(private val context: Context, private val contents: String) {
    private var listener: NotificationCallback? = null

    fun setListener(listener: NotificationCallback) {
        this.listener = listener
    }

    fun show() {
        MaterialAlertDialogBuilder(context, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(R.string.str_home_alert_title)
            .setMessage(HtmlTextUtil.fromHtml(contents))
            .setCancelable(false)
            .setPositiveButton("확인") { _, _ -> listener?.onConfirm() }
            .setNegativeButton("닫기") { _, _ -> listener?.onCancel() }
            .show()
    }
}
