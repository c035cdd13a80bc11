package com.telvimex.home_mobile.ui.dialog

interface PermissionDialogListener {
    fun onPermissionResult(isGranted: Boolean)
}
