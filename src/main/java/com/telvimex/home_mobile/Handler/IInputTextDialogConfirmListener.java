/*
 * A callback that receives a dialog's request code and its text result.
 */
package com.telvimex.home_mobile.Handler;

public interface IInputTextDialogConfirmListener {
    void onInputTextConfirm(int requestCode,String result);
}
