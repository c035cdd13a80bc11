package com.telvimex.home_mobile.ui.dialog

interface NotificationCallback {
    fun onConfirm()
    fun onCancel()
}
