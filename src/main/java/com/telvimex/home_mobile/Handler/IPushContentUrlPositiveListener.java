/*
 * A callback that receives a request code and URL from a positive button click.
 */
package com.telvimex.home_mobile.Handler;

public interface IPushContentUrlPositiveListener {
    void onPushContentUrlPositiveButtonClicked(int requestCode,String url);
}
