/*
 * The update dialog's positive button calls this with its request code and download URL.
 */
package com.telvimex.UpdateChecker;

public interface IUpdateUrlPositiveListener {
    void onUpdateUrlPositiveButtonClicked(int requestCode, String url);
}
