/*
 * The neutral button of a SimpleDialogFragment tells this listener its request code.
 */
package com.telvimex.View.Material_Dialogs.iface;

public interface INeutralButtonDialogListener {
    void onNeutralButtonClicked(int requestCode);
}
