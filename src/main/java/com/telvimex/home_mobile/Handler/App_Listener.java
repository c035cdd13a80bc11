/*
 * Keeps one listener for home URL changes behind a singleton that is created on first call; the
 * setter and getter share a static field.
 */
package com.telvimex.home_mobile.Handler;

public class App_Listener {
    private static App_Listener self;
    /**
     * Because this field is static, every instance sees the same registered listener.
     */
    static IHomeUrlChangeListener mIHomeUrlChangeListener;

    public static App_Listener getInstance(){
        if(self == null){
            self = new App_Listener();
        }
        return self;
    }

    public IHomeUrlChangeListener getHomeUrlChangeListener(){
        return mIHomeUrlChangeListener;
    }

    public void setIHomeUrlChangeListener(IHomeUrlChangeListener listener){
        mIHomeUrlChangeListener = listener;
    }
}
