/*
 * The positive button of a SimpleDialogFragment tells this listener its request code.
 */
package com.telvimex.View.Material_Dialogs.iface;

public interface IPositiveButtonDialogListener {
    void onPositiveButtonClicked(int requestCode);
}
