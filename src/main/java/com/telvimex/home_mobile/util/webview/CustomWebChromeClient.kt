/*
 * Gives an activity's WebView native behaviour for page dialogs, geolocation prompts, pop-up
 * windows, closing and full-screen video. JavaScript alert, confirm and prompt become
 * non-cancelable Material dialogs, and each one returns true. Each dialog resolves its JsResult
 * through its buttons, or cancels it if the dialog cannot be shown. For full-screen video,
 * onShowCustomView places the page's view in a black FullscreenContainer on top of the decor view
 * and sets the full-screen window flag. onHideCustomView removes the container and restores the
 * orientation saved on show. mCustomView marks whether a full-screen view is active, and the other
 * three fields are set and cleared along with it.
 */
package com.telvimex.home_mobile.util.webview

import android.app.Activity
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvimex.home_mobile.R

/**
 * Class provides object for custom chrome client for the web view.
 * @param activity The [Activity] context holding Web view.
 * @property COVER_SCREEN_PARAMS The [LayoutParams] to cover the screen in full screen mode.
 */
open class CustomWebChromeClient(activity: Activity) : WebChromeClient() {

    /**
     * The activity supplies the dialogs' context, the window whose flags change, the decor view
     * used for full screen, and the activity that finishes when the page closes.
     */
    private val mActivity: Activity = activity
    /**
     * Saved when a custom view is shown and written back when it is hidden.
     */
    private var mOriginalOrientation: Int = 0
    /**
     * Non-null only between a successful onShowCustomView and the matching onHideCustomView; both
     * methods check it first.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    private var mFullscreenContainer: FrameLayout? = null

    companion object {
        /**
         * One LayoutParams instance serves both the video view inside the container and the
         * container inside the decor view.
         */
        private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Fullscreen Container
     * Class provides object for custom view for the fullscreen.
     * @param context The [Context] to show the web view's fullscreen mode.
     */
    inner class FullscreenContainer(context: Context) : FrameLayout(context) {

        init {
            // The black background fills the space around video that does not cover the whole
            // screen.
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        }

        /**
         * Consuming every touch that no child takes keeps taps from falling through to the WebView
         * underneath.
         */
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return true
        }

    }

    /**
     * Function sets the activity to fullscreen mode.
     * @param enabled Fullscreen enabled if true otherwise false.
     */
    private fun setFullscreen(enabled: Boolean) {
        val window = mActivity.window
        val winParams = window.attributes
        // Only FLAG_FULLSCREEN is toggled and the other bits are kept; for example, flags 0x100
        // become 0x500 on enable and return to 0x100 on disable.
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enabled) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = (winParams.flags and bits.inv())
            // This only reaches the view because onHideCustomView calls this method before
            // clearing mCustomView.
            mCustomView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        // The window applies the changed flags only when the attributes are assigned back.
        window.attributes = winParams
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        // A page's window.close() finishes the whole hosting activity.
        mActivity.finish()
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // A WebView can't host its own popup: the new window is a WebView of its own, whose first
        // page loads into the requesting view, so a popup opens in the same view.
        val popup = WebView(mActivity)
        popup.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(popupView: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                return true
            }
        }
        // The WebView contract puts a WebViewTransport in the message; a null message would throw
        // here.
        val transport = resultMsg!!.obj as WebView.WebViewTransport
        transport.webView = popup
        // Sending the message returns the pop-up to the WebView, and returning true reports that a
        // window was created.
        resultMsg.sendToTarget()
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // Passing false as the last argument means the answer is not remembered, so the origin is
        // asked again next time.
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        try {
            val alertDialog = MaterialAlertDialogBuilder(mActivity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            alertDialog.setTitle(mActivity.resources.getString(R.string.str_home_alert_title)).setMessage(origin ?: "").setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    callback?.invoke(origin, true, false)
                }.setNegativeButton(android.R.string.cancel) { _, _ ->
                    callback?.invoke(origin, false, false)
                }.show()
        } catch (e: Exception) {
            e.printStackTrace()
            // If the dialog fails, the origin is denied rather than left waiting for an answer.
            callback?.invoke(origin, false, false)
        }
    }

    override fun onHideCustomView() {
        if (mCustomView == null) {
            return
        }
        // The full-screen flag is cleared while mCustomView is still set, so setFullscreen can
        // reset that view's system UI.
        setFullscreen(false)
        val decorView = mActivity.window.decorView as FrameLayout
        decorView.removeView(mFullscreenContainer)
        mFullscreenContainer = null
        mCustomView = null
        // The WebView is told the view is gone only after the container has left the decor view.
        mCustomViewCallback?.onCustomViewHidden()
        mActivity.requestedOrientation = mOriginalOrientation
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        try {
            val alertDialog = MaterialAlertDialogBuilder(mActivity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            alertDialog.setTitle(mActivity.resources.getString(R.string.str_home_alert_title)).setMessage(message ?: "").setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    result?.confirm()
                }.show()
        } catch (e: Exception) {
            e.printStackTrace()
            result?.cancel()
        }
        // Returning true tells WebView that this class handles the page's dialog. The
        // non-cancelable dialog resolves the JsResult only through its buttons; one that can't be
        // shown cancels it.
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        try {
            val alertDialog = MaterialAlertDialogBuilder(mActivity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            alertDialog.setTitle(mActivity.resources.getString(R.string.str_home_alert_title)).setMessage(message ?: "").setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    result?.confirm()
                }.setNegativeButton(android.R.string.cancel) { _, _ ->
                    result?.cancel()
                }.show()
        } catch (e: Exception) {
            e.printStackTrace()
            result?.cancel()
        }
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        try {
            val factory = LayoutInflater.from(mActivity.applicationContext)
            val rootView = mActivity.findViewById<ViewGroup>(android.R.id.content)
            // The root view is passed only so the layout params resolve; attachToRoot is false
            // because the dialog hosts the view.
            val textEntryView: View = factory.inflate(R.layout.dialog_input_text, rootView, false)
            val editText: EditText = textEntryView.findViewById<EditText>(R.id.edit_txt)!!
            // The field starts with the page's default value; a null default leaves it empty.
            editText.setText(defaultValue)
            val alertDialog = MaterialAlertDialogBuilder(mActivity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
            alertDialog.setTitle(mActivity.resources.getString(R.string.str_home_alert_title)).setMessage(message ?: "").setView(textEntryView).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    result?.confirm(editText.text?.toString())
                }.setNegativeButton(android.R.string.cancel) { _, _ ->
                    result?.cancel()
                }.show()
        } catch (e: Exception) {
            e.printStackTrace()
            result?.cancel()
        }
        return true
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // While a custom view is already showing, a second request is refused at once by telling
        // its callback that it is hidden.
        if (mCustomView != null) {
            callback?.onCustomViewHidden()
            return
        }
        mOriginalOrientation = mActivity.requestedOrientation
        val decorView = mActivity.window.decorView as FrameLayout
        mFullscreenContainer = FullscreenContainer(mActivity)
        mFullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decorView.addView(mFullscreenContainer, COVER_SCREEN_PARAMS)
        mCustomView = view
        setFullscreen(true)
        // The callback is kept so onHideCustomView can report when the view is removed.
        mCustomViewCallback = callback
        super.onShowCustomView(view, callback)
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: CustomViewCallback?) {
        super.onShowCustomView(view, requestedOrientation, callback)
    }

}
