package com.telvimex.home_mobile.ui.c

interface PermissionDialogListener {
    fun onPermissionResult(isGranted: Boolean)
}
