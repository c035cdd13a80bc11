/*
 * Joins the push content URL callback with the positive, neutral and negative button listeners, so
 * one implementer handles all four dialog callbacks.
 */
package com.telvimex.home_mobile.Handler;

import com.telvimex.View.Material_Dialogs.iface.INegativeButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.INeutralButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.IPositiveButtonDialogListener;

public interface IPushMessageDialogListener extends IPushContentUrlPositiveListener,
        INeutralButtonDialogListener,
        INegativeButtonDialogListener,
        IPositiveButtonDialogListener {
}
