/*
 * Shows the reservation site in a WebView above a switch that turns push notifications on or off
 * for this device. onCreate sets up the WebView, loads the open URL joined with a device-based
 * suffix, then syncs the switch from stored preferences and attaches its listener. Each toggle
 * starts a PushStateChangeAsyncTask that posts the new state to a server; a failure flips the
 * switch back while mRevertingSwitch is set. Web links with other schemes are handed to other
 * apps, and JavaScript dialogs and file picks go through activity callbacks that settle the stored
 * JsResult, JsPromptResult or upload callback.
 */
package com.telvimex.home_mobile.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.Util.EnhancedAsyncTask;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;
import com.telvimex.Util.My_Util;
import com.telvimex.View.Material_Dialogs.fragment.SimpleDialogFragment;
import com.telvimex.View.Material_Dialogs.iface.ISimpleDialogListener;
import com.telvimex.home_mobile.Bean.NameCode_Bean;
import com.telvimex.home_mobile.Fragments.FR_Dialog_JsPrompt;
import com.telvimex.home_mobile.GCM.GCMPreferences;
import com.telvimex.home_mobile.Handler.App_Listener;
import com.telvimex.home_mobile.Handler.IInputTextDialogConfirmListener;
import com.telvimex.home_mobile.My_App_Util;
import com.telvimex.home_mobile.My_Application;
import com.telvimex.home_mobile.R;
import com.telvimex.home_mobile.ui.MobileWebActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog listener interfaces so the alert, confirm and prompt dialogs opened by
 * CustomWebChromeClient report their button clicks back to this activity, which resolves the
 * waiting JavaScript call.
 */
public class Act_Reserve extends AppCompatActivity implements ISimpleDialogListener, IInputTextDialogConfirmListener {

    /**
     * Holds only the task from the latest toggle; each toggle replaces it, so onDestroy can cancel
     * only that most recent one.
     */
    private PushStateChangeAsyncTask pushStateChangeAsyncTask;

    private static final String TAG = MobileWebActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so runnables posted here from AndroidBridge,
     * whose methods run on a WebView thread, touch views and the WebView from the main thread.
     */
    private final Handler handler = new Handler();

    ///// Intent Protocol
    private static final String INTENT_PROTOCOL_START = "intent:";
    private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    private static final String INTENT_PROTOCOL_END = ";end;";
    /**
     * The package name from an intent: link is appended here to open its store page when no
     * installed app handles the link.
     */
    private static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    /**
     * Request code passed with the CALL_PHONE runtime permission request made for tel: links.
     */
    private static final int MY_REQUEST_PERMISSIONS_CALL_PHONE = 123;

    private WebView mWebView;
    private SmoothProgressBar loading_pb;
    private TextView tv_push_state;
    private SwitchCompat switch_push;

    /**
     * Pending alert or confirm result, kept from the moment its dialog is shown until a button
     * click resolves it; a newer dialog overwrites it.
     */
    private JsResult mResult;
    /**
     * Pending prompt result, confirmed with the typed text or cancelled from the dialog callbacks.
     */
    private JsPromptResult mPromptResult;

    // Set while a failed change puts the switch back, which is no new change to send.
    private boolean mRevertingSwitch;

    /**
     * Set by openFileChooser just before the picker starts, answered in onActivityResult and then
     * cleared, so at most one pick is pending.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File URI handed to camera apps as their output target; onActivityResult returns it when the
     * result comes from a camera.
     */
    private Uri imageUri;
    /**
     * Plain path of the same camera file, used on API 10 and below to insert the photo into the
     * media store.
     */
    private String imageFilePath;
    /**
     * Request code that onActivityResult matches to tell a file pick from other results.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * Request codes tell the dialog callbacks which dialog was clicked; alert and confirm share
     * mResult, so these codes decide whether a negative click cancels it.
     */
    private static final int DIALOG_ALERT_MESSAGE = 10;
    private static final int DIALOG_CONFIRM = 20;
    private static final int DIALOG_JS_PROMPT = 30;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_DEVICE_ID = "key_device_id";
    private static final String KEY_OPEN_URL = "key_open_url";

    /**
     * Device ID sent to the server with each push change and used to build the reservation URL.
     */
    private String mDeviceId;
    /**
     * Base address; the device-based suffix from make_ReserveInfo_Url is appended to it before
     * loading.
     */
    private String mOpenUrl;

    private Tracker mTracker;

    private My_Util my_util;
    private My_App_Util my_app_util;
    /**
     * This activity, assigned in onCreate and used by the inner classes and the task as their
     * context.
     */
    private Activity act;


    /**
     * Sends a screen view on every resume, so returning to this screen counts again, and restarts
     * the WebView timers stopped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Start Google Analytics
        mTracker.setScreenName("Reserve");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // End Google Analytics

        mWebView.resumeTimers();
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished push request so it does not report back to a screen being
        // destroyed.
        if(pushStateChangeAsyncTask != null && pushStateChangeAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
            pushStateChangeAsyncTask.cancel(true);
        }
        // Runs before super.onDestroy while the WebView is still usable.
        clearCache();
        super.onDestroy();
    }

    /**
     * Drops the WebView's back history and its cache, with true also removing cached files on
     * disk, then blanks the view.
     */
    private void clearCache(){
        if(mWebView != null){
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.clearView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // WebView timers are shared by all WebViews in the process, so this pause must stay paired
        // with resumeTimers in onResume.
        mWebView.pauseTimers();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The JavaScript bridge and clients are attached before loadUrl, because an interface
        // added with addJavascriptInterface is only visible to pages loaded after it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_reserve);

        // App 분석을 위한 Google Analytics
        My_Application application = (My_Application) getApplication();
        mTracker = application.getDefaultTracker();

        act = Act_Reserve.this;
        my_util = My_Util.getInstance();
        my_app_util = new My_App_Util();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        final ActionBar mActionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.title_act_reserve);

        mWebView = findViewById(R.id.webview);

        mWebView.setVerticalScrollbarOverlay(true);

        // JavaScript is needed for AndroidBridge and the alert, confirm and prompt dialogs; popups
        // may open without a user gesture.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Always fetches from the network rather than the HTTP cache, so a refresh shows current
        // reservation data.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A wide viewport with overview mode makes pages that declare a wider layout fit the
        // screen width on first load.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setGeolocationEnabled(true);

        // Render priority is only set below KitKat.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Hardware-Accelerated 옵션
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // KitKat and later draw the WebView on a hardware layer; API 11 through 18 fall back
            // to a software layer.
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent so the system font size setting does not rescale page
            // text.
            mWebView.getSettings().setTextZoom(100);
        } else {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }

        loading_pb = findViewById(R.id.ProgressBar);

        tv_push_state = findViewById(R.id.tv_push_state);
        switch_push = findViewById(R.id.switch_push);

        // AndroidBridge is exposed to page scripts as a global object named AndroidBridge.
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.addJavascriptInterface(new AndroidBridge(), "AndroidBridge");

        // 화면 회전이나 Activity를 재생성 해야할 상황이 발생했을 때는
        // 이전 상태 값을 savedInstanceState에 가지고 있음.
        if(savedInstanceState != null){
            // After recreation the device ID and URL come from the saved bundle instead of the
            // defaults.
            mDeviceId = savedInstanceState.getString(KEY_DEVICE_ID);
            mOpenUrl = savedInstanceState.getString(KEY_OPEN_URL);
        }else{
            // Fresh start: the device ID comes from the application and the base URL is fixed.
            mDeviceId = My_Application.getDEVICE_ID();
            mOpenUrl = "https://mhome.homeapp.example/jointSearch/?android";
        }

        // If the URL or device ID fails the check, only a toast is shown: nothing loads and the
        // switch never gets its listener.
        if(!my_util.strNotNullAndBlank(mOpenUrl) || !my_util.strNotNullAndBlank(mDeviceId)){
            // 이동 할 사이트 주소나 Device ID가 없다.
            Toast toast = Toast.makeText(act, "사이트를 찾을 수가 없습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }else {
            // The page URL is mOpenUrl followed by this suffix; if the suffix fails the check,
            // nothing loads and the switch listener is not attached either.
            String reserve_url = my_app_util.make_ReserveInfo_Url(mDeviceId);
            if (my_util.strNotNullAndBlank(reserve_url)) {
                Logging.i(TAG, "Reserve Url : " + mOpenUrl + reserve_url);
                mWebView.loadUrl(mOpenUrl + reserve_url);
                // Called only after a successful load start, so the switch stays inactive whenever
                // no page is shown.
                setPushSwitchState();
            }
        }
    }

    /**
     * Reads the stored state: Y in any case turns the switch on, any other non-blank value turns
     * it off, and a null or blank value leaves the layout default.
     */
    private void setPushSwitchState(){
        String push_state = GCMPreferences.load_Push_Allow_State_Preferences(act);
        Logging.i(TAG, "push_state : " + push_state);
        if(my_util.strNotNullAndBlank(push_state)){
            if(push_state.equalsIgnoreCase("Y")){
                setPushStateSwitch(true);
            }
            else {
                setPushStateSwitch(false);
            }
        }

        // The listener is attached after the initial sync, so setting the switch from preferences
        // does not send a server request.
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logging.i(TAG, ">>>> Checked "+isChecked);
                // setChecked calls this listener synchronously, so the flag set in
                // resultChangePushState makes the revert skip sending a second request.
                if (mRevertingSwitch) {
                    return;
                }
                // setPushStateSwitch repeats the current checked value, which fires no new change
                // event, and updates the ON/OFF label at once before the server answers.
                if(isChecked){
                    startPushStateChangeServer(true);
                    setPushStateSwitch(true);
                }else{
                    startPushStateChangeServer(false);
                    setPushStateSwitch(false);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_DEVICE_ID, mDeviceId);
        outState.putString(KEY_OPEN_URL, mOpenUrl);

        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // WebView state is restored only when the bundle holds entries.
        if(!savedInstanceState.isEmpty()){
            mWebView.restoreState(savedInstanceState);
        }

        // Same values already read in onCreate; reading them again keeps the fields in step with
        // the bundle.
        mDeviceId = savedInstanceState.getString(KEY_DEVICE_ID);
        mOpenUrl = savedInstanceState.getString(KEY_OPEN_URL);
    }

    /**
     * A new task per toggle; the requested state is given both to the constructor, for a later
     * revert, and to execute, for the server call.
     */
    private void startPushStateChangeServer(boolean isChecked){
        pushStateChangeAsyncTask = new PushStateChangeAsyncTask(act, true, isChecked);
        pushStateChangeAsyncTask.execute(isChecked);
    }

    /**
     * Success only shows a toast, as the switch already shows the new state. Failure sets the
     * switch to the opposite of the requested state: a request to turn on that fails leaves it
     * off. The flag is set around the change so the listener ignores it.
     */
    private void resultChangePushState(boolean result, boolean current_check_state){
        if(result){
            centerToast(act, "알림설정이 변경 되었습니다.", Toast.LENGTH_SHORT);
        }else{
            mRevertingSwitch = true;
            if(current_check_state){
                setPushStateSwitch(false);
            }else{
                setPushStateSwitch(true);
            }
            mRevertingSwitch = false;
            centerToast(act, "설정변경에 실패하였습니다.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Keeps the switch, the ON/OFF text and its color together in one place.
     */
    private void setPushStateSwitch(boolean isCheck){
        if(isCheck){
            switch_push.setChecked(true);
            tv_push_state.setText("ON");
            tv_push_state.setTextColor(getResources().getColor(R.color.accent));
        }else{
            switch_push.setChecked(false);
            tv_push_state.setText("OFF");
            tv_push_state.setTextColor(getResources().getColor(R.color.secondary_text));
        }
    }

    /**
     * Sends the push change off the main thread and hands the outcome to resultChangePushState on
     * completion or on cancellation.
     */
    class PushStateChangeAsyncTask extends EnhancedAsyncTask<Boolean, Integer, Boolean, Activity>{
        /**
         * The state the user asked for, kept so a failure can put the switch back.
         */
        boolean current_check_state;

        public PushStateChangeAsyncTask(Activity target, boolean dialogShowing, boolean current_check_state){
            super(target, dialogShowing);
            this.current_check_state = current_check_state;
        }

        @Override
        protected void onPreExecute(Activity target) {
            super.onPreExecute(target);
        }

        @Override
        protected Boolean doInBackground(Activity target, Boolean... params) {
            // Same value as current_check_state; it picks enable or disable for the server.
            boolean isChecked = params[0];
            boolean change_result = false;
            if(isChecked){
                // Preferences are written only when the server accepts, so the next
                // setPushSwitchState reads Y or N matching the server.
                if(updatePushState(mDeviceId, "enable")){
                    change_result = true;
                    GCMPreferences.save_Push_Allow_State_Preferences(act, "Y");
                }
                else{
                    change_result = false;
                }
            }else{
                if(updatePushState(mDeviceId, "disable")){
                    change_result = true;
                    GCMPreferences.save_Push_Allow_State_Preferences(act, "N");
                }else{
                    change_result = false;
                }
            }
            return change_result;
        }

        /**
         * Posts device_id and push_status with the EUC-KR text media type. Only a trimmed reply of
         * exactly 1 counts as success: a reply of 1 followed by a newline trims to 1 and returns
         * true, while 0, an empty reply or an IOException, which leaves tmpData null, returns
         * false.
         */
        private boolean updatePushState(String deviceId, String status){
            String push_state_change_url = "http://home.homeapp.example/app/home/push_change.html";
            ArrayList<NameCode_Bean> httpParams = new ArrayList<>();
            httpParams.add(new NameCode_Bean("device_id", deviceId));
            httpParams.add(new NameCode_Bean("push_status", status));
            My_OkHttp my_HTTP = new My_OkHttp();
            String tmpData = null;
            boolean result;
            try {
                tmpData = my_HTTP.getString2Post(push_state_change_url, httpParams, My_OkHttp.MEDIA_TYPE_TEXT_EUC_KR);
                Logging.i(TAG, "tmpData : "+tmpData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(my_util.strNotNullAndBlank(tmpData)){
                String updateValue = tmpData.trim();

                Logging.i(TAG, "updatePushData  updateValue : " + updateValue);

                if(updateValue.equals("1")){
                    result = true;
                }else{
                    result = false;
                }
            }else{
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Activity target, Boolean result) {
            resultChangePushState(result, current_check_state);
        }

        @Override
        protected void onCancelled(Activity target) {
            // Cancelled only when the screen closes: no failure to show there.
            if (!target.isFinishing() && !target.isDestroyed()) {
                // Treated as a failed change, so the switch returns to its previous state.
                resultChangePushState(false, current_check_state);
            }
            super.onCancelled(target);
        }

    }

    private void centerToast(Context context, String msg, int duration){
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null) return;

            Uri result = null;

            // A null intent counts as a camera shot, since a camera writing to EXTRA_OUTPUT may
            // return no data; an intent whose action is ACTION_IMAGE_CAPTURE also counts. Any
            // other intent is a gallery pick.
            boolean isCamera =
                    (intent == null) ? true : (intent.getAction() == null ? false : intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));

            if (isCamera) {
                // On API 10 and below the saved photo is inserted into the media store and its
                // content URI is returned; a failed insert yields null.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    String mediaUri = null;
                    try {
                        mediaUri = MediaStore.Images.Media.insertImage(getContentResolver(), imageFilePath, "", "");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = mediaUri == null ? null : Uri.parse(mediaUri);
                } else {
                    result = imageUri;
                }
            } else {
                // A gallery pick returns the picked item's URI from the intent data.
                result = intent == null ? null : intent.getData();
            }

            mUploadMessage.onReceiveValue(result);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }

        mUploadMessage = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if (mWebView.isFocused() && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }else {
                        finish();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes the last path segment and its text after the last dot, then looks for mp4, ogg, webm
     * or 3gp inside it, case-sensitive. movie.mp4 gives mp4 and true; movie.MP4 gives false;
     * clip.mp4v also matches. A URL with no path segment becomes the string null, which has no
     * dot, so the extension is empty and the result is false.
     */
    public boolean isVideoFile(String file_url) throws Exception {

        boolean result = false;

        String file_name = String.valueOf(Uri.parse(file_url).getLastPathSegment());
        String file_ex = file_name.contains(".") ? file_name.substring(file_name.lastIndexOf(".") + 1) : "";

        if(file_ex.matches(".*mp4.*")){
            result = true;
        }else if(file_ex.matches(".*ogg.*")){
            result = true;
        }else if(file_ex.matches(".*webm.*")){
            result = true;
        }else if(file_ex.matches(".*3gp.*")){
            result = true;
        }

        return result;
    }

    private class CustomWebViewClient extends WebViewClient {

        /**
         * Returning true means the link was handled outside the WebView; false lets the WebView
         * load it. Each branch sets override only after its startActivity, so an exception such as
         * a missing app is logged and leaves false, and the WebView tries the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean override = false;

            try {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("about:")) {

                    // Web links load in the WebView unless they point to a video file, which opens
                    // in a video player app instead.
                    if(isVideoFile(url)){

                        Logging.i(TAG,"  >>>>>>>>>>>> video");

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setDataAndType(uri, "video/*");

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                        override = true;
                    }

                } else if (url.startsWith("sms:")) {

                    Logging.i(TAG,"  >>>>>>>>>>>> sms");

                    // sms: and mailto: links open the messaging or mail app with the address
                    // filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    override = true;

                } else if (url.startsWith("tel:")) {

                    Logging.i(TAG, "  >>>>>>>>>>>> tel");

                    // Tablet 같이 전화 기능이 없는 기기에서 전화가는 Link 클릭하면 Dial Activity가 나오도록
                    PackageManager pm = getPackageManager();
                    // Without telephony, ACTION_DIAL only shows the number in a dialer; with it,
                    // ACTION_CALL places the call.
                    boolean hasPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                    if (hasPhone) {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6 and later a missing CALL_PHONE permission triggers a
                            // request and no call; the link is still consumed, so the user taps it
                            // again after granting. Both rationale branches make the same request.
                            int phonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
                            if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                                if(ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.CALL_PHONE)){
                                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CALL_PHONE},
                                            MY_REQUEST_PERMISSIONS_CALL_PHONE);
                                }else{
                                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CALL_PHONE},
                                            MY_REQUEST_PERMISSIONS_CALL_PHONE);
                                }
                            }else {
                                // Android Version >= 23 일때 Runtime 중에 Call Phone Permission을 Check하고 Activity를 열게 됨
                                intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                act.startActivity(intent);
                            }
                        }
                        else{
                            // Android Version < 23 일때는 PERMISSION CHECK 없이 Activity를 열게됨
                            intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            act.startActivity(intent);
                        }
                    }
                    else{
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }

                    override = true;

                } else if (url.startsWith("mailto:")) {

                    Logging.i(TAG, "  >>>>>>>>>>>> mailto");

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    override = true;

                } else if (url.startsWith(INTENT_PROTOCOL_START)) {

                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
                        int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                        int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

                        if (customUrlEndIndex < 0) {
                            override = false;   // Not Working
                        } else {

                            String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                            } catch (ActivityNotFoundException e) {
                                // 앱이 없으면 Play Store의 해당 package 페이지로 이동
                                int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                                int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                                // Without the end marker the package text runs to the end of the
                                // URL.
                                if (packageEndIndex < 0) {
                                    packageEndIndex = url.length();
                                }

                                String packageName = url.substring(packageStartIndex, packageEndIndex);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName.replace("package=", ""))));
                            }
                            override = true;    // Working
                        }
                    }

                    else{
                        // On API 18 and below the whole intent: URL is passed to ACTION_VIEW as a
                        // browsable link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra("com.android.browser.application_id", getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);

                        override = true;
                    }

                } else {

                    Logging.i(TAG, "  >>>>>>>>>>>> Exist");

                    // Any other scheme goes to whichever app handles it; the application ID extra
                    // is set so a browser opening it can reuse one window for this app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra("com.android.browser.application_id", getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);

                    override = true;

                }

            } catch (Exception ex) {
                Logging.i(TAG, ex.getMessage());
            }

            Logging.i(TAG, "return value : "+override);

            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error shows a short toast; the page is left as the WebView shows it.
            String msg = "데이터를 불러오지 못하였습니다.\n잠시후에 다시 시작해 주십시요";
            Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    }

    private class CustomWebChromeClient extends WebChromeClient {

        // The WebView asks for files here (API 21+); the pick goes through openFileChooser.
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The single-URI callback is wrapped into the array form; a null pick stays null,
            // which the WebView takes as a cancelled pick.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            });
            return true;
        }

        /**
         * The one- and three-argument forms both fall through to the two-argument form with a
         * fixed title; acceptType and capture are not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "이미지 선택");
        }

        /**
         * Prepares a timestamped IMG_<millis>.jpg path under the public Pictures/HomeApp folder,
         * builds camera intents that write there, and offers them next to an image picker in one
         * chooser. mUploadMessage is stored before launching so onActivityResult can answer it.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "HomeApp");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            imageFilePath = imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(imageFilePath);

            imageUri = Uri.fromFile(file);

            // 카메라 앱들을 선택 목록에 함께 보여줌
            final List<Intent> cameraIntents = new ArrayList<>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                // Each camera activity gets an explicit intent, so each shows as its own entry,
                // all writing to the same imageUri.
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraIntents.add(intent);

            }

            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = Intent.createChooser(i, "이미지 선택");
            // EXTRA_INITIAL_INTENTS adds the camera entries to the chooser next to the image
            // picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

            startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "이미지 선택");
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // callback.invoke(String origin, boolean allow, boolean retain) 호출.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar follows page load progress and hides once progress reaches 100.
            loading_pb.setProgress(progress);
            if(progress == 100){
                loading_pb.setVisibility(View.GONE);
            }
            else{
                loading_pb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView the app will resolve the alert; the page's script
            // waits until mResult is confirmed. The dialog cannot be dismissed, so OK is the only
            // way out.
            mResult = result;

            SimpleDialogFragment.createBuilder(act, getSupportFragmentManager())
                    .setTitle("안내")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButtonText(android.R.string.ok)
                    .setRequestCode(DIALOG_ALERT_MESSAGE).show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // OK confirms and Cancel cancels mResult, which gives the page's confirm call its true
            // or false answer.
            mResult = result;

            SimpleDialogFragment.createBuilder(act, getSupportFragmentManager())
                    .setTitle("안내")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButtonText(android.R.string.ok)
                    .setNegativeButtonText(android.R.string.cancel)
                    .setRequestCode(DIALOG_CONFIRM).show();

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The typed text reaches the page through onInputTextConfirm; Cancel goes through
            // onNegativeButtonClicked.
            mPromptResult = result;

            FR_Dialog_JsPrompt.createBuilder(act, getSupportFragmentManager())
                    .setTitle("안내")
                    .setMessage(message)
                    .setCancelable(true)
                    .setDefaultInputText(defaultValue)
                    .setPositiveButtonText("확인")
                    .setNegativeButtonText("취소")
                    .setRequestCode(DIALOG_JS_PROMPT).show();

            return true;
        }

    }

    private class AndroidBridge{
        // The bridge serves only the reserve site's own pages, loaded over https.
        private boolean isOwnPage(){
            // String.valueOf turns a null URL into the text null, which fails the prefix test.
            // Callers run it inside the posted runnable, so getUrl is read on the main thread.
            return String.valueOf(mWebView.getUrl()).startsWith("https://mhome.homeapp.example/");
        }

        @JavascriptInterface
        public void openReserveItemList(final String url){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(my_util.strNotNullAndBlank(url) && isOwnPage()){
                        if(App_Listener.getInstance().getHomeUrlChangeListener() != null){
                            App_Listener.getInstance().getHomeUrlChangeListener().onHomeUrlChanged(url);
                        }
                        act.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void openLocSetting(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isOwnPage()){
                        return;
                    }
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    act.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_CONFIRM:
                if (mResult != null) {
                    mResult.cancel();
                }
                break;

            case DIALOG_JS_PROMPT:
                if (mPromptResult != null) {
                    mPromptResult.cancel();
                }
                break;
            default:
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_ALERT_MESSAGE:
                if (mResult != null) {
                    mResult.confirm();
                }
                break;

            case DIALOG_CONFIRM:
                if (mResult != null) {
                    mResult.confirm();
                }
                break;
            default:
        }
    }

    @Override
    public void onInputTextConfirm(int requestCode, String inputText) {
        switch (requestCode) {
            case DIALOG_JS_PROMPT:
                if (mPromptResult != null)  {
                    mPromptResult.confirm(inputText);
                }
                break;
            default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_reserve, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_refresh:
                mWebView.reload();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:

        }

        return super.onOptionsItemSelected(item);
    }

}
