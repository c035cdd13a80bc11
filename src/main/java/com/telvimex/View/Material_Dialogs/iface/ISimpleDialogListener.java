package com.telvimex.View.Material_Dialogs.iface;

/**
 * Listens to every button of a SimpleDialogFragment.
 */
public interface ISimpleDialogListener extends IPositiveButtonDialogListener, INegativeButtonDialogListener,
        INeutralButtonDialogListener {
}
