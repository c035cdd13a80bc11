/*
 * The negative button of a SimpleDialogFragment tells this listener its request code.
 */
package com.telvimex.View.Material_Dialogs.iface;

public interface INegativeButtonDialogListener {
    void onNegativeButtonClicked(int requestCode);
}
