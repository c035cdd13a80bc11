/*
 * Runs the launch checks in sequence and opens the main page only after every step passes. The
 * checks are the device id, network and server reachability, the app version and the
 * push-permission status. Control moves through callbacks: CheckServerAsyncTask ends in
 * checkServerResult, which starts the version check; returnPassUpdate starts
 * PushStatusCheckAsyncTask; its completion calls startGoMainPage after a 500 ms delay. A failed
 * check shows a dialog whose button closes the app. push_bundle carries the launch intent's extras
 * to the main page, and handleActivityResult can clear it.
 */
package com.telvimex.home_mobile.Activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.UpdateChecker.IUpdateUrlPositiveListener;
import com.telvimex.UpdateChecker.UpdateChecker;
import com.telvimex.UpdateChecker.UpdateCheckerResult;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;
import com.telvimex.Util.My_Util;
import com.telvimex.View.Material_Dialogs.fragment.SimpleDialogFragment;
import com.telvimex.View.Material_Dialogs.iface.ISimpleDialogListener;
import com.telvimex.home_mobile.Bean.NameCode_Bean;
import com.telvimex.home_mobile.Fragments.FR_Dialog_AppUpdate;
import com.telvimex.home_mobile.GCM.GCMPreferences;
import com.telvimex.home_mobile.Handler.Handler_Push_Intro;
import com.telvimex.home_mobile.My_App_Util;
import com.telvimex.home_mobile.My_Application;
import com.telvimex.home_mobile.R;

import java.io.IOException;
import java.util.ArrayList;

public class Act_Intro extends AppCompatActivity implements ISimpleDialogListener, UpdateCheckerResult, IUpdateUrlPositiveListener {
  private static final String TAG = Act_Intro.class.getSimpleName();

  /**
   * Set to this activity in onCreate; the background tasks and the dialog builders use it as their
   * context.
   */
  private FragmentActivity act;
  private My_Util my_util;
  private My_App_Util my_app_util;
  /**
   * Filled from the launch intent's extras just before the main page starts, and nulled by
   * handleActivityResult for PUSH_MESSAGE_CONFIRM.
   */
  private Bundle push_bundle;

  /**
   * Both task references are kept so that closeAsyncTask can cancel whichever one is still
   * running.
   */
  private CheckServerAsyncTask checkAsyncTask;
  private PushStatusCheckAsyncTask pushStatusCheckAsyncTask;

  private Tracker mTracker;

  /**
   * Each of these values is both the dialog id for showInfoDialog and the request code that comes
   * back in the button callbacks.
   */
  private static final int DIALOG_NETWORK_FAIL = 1;
  private static final int DIALOG_SERVER_DOWN = 2;
  private static final int DIALOG_DATA_ERROR = 3;
  private static final int DIALOG_APP_UPDATE = 10;

  /**
   * Sends an "Intro" screen-view hit on every resume, not just the first one.
   */
  @Override
  protected void onResume() {
    super.onResume();
    mTracker.setScreenName("Intro");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onDestroy() {
    closeAsyncTask();
    super.onDestroy();
  }

  /**
   * Cancels only tasks that are not FINISHED. cancel(true) may interrupt the worker thread, and a
   * cancelled task runs onCancelled instead of onPostExecute.
   */
  private void closeAsyncTask() {
    if (checkAsyncTask != null) {
      if (checkAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
        checkAsyncTask.cancel(true);
      }
    }
    if (pushStatusCheckAsyncTask != null) {
      if (pushStatusCheckAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
        pushStatusCheckAsyncTask.cancel(true);
      }
    }
  }

  /**
   * Back cancels the running checks first, so no callback fires while the app is closing.
   */
  @Override
  public void onBackPressed() {
    closeAsyncTask();
    My_Application my_app = (My_Application) getApplication();
    my_app.closeApp(act);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_intro);
    My_Application application = (My_Application) getApplication();
    mTracker = application.getDefaultTracker();
    act = this;
    my_util = My_Util.getInstance();
    my_app_util = new My_App_Util();
    My_Application.setAppRunning(true);
    // Stores this instance in a static field of Handler_Push_Intro, so code outside this instance
    // can reach the screen.
    Handler_Push_Intro.activity = this;
    // Must run after act and my_util are assigned, because setApplicationDeviceId and the steps it
    // triggers use both.
    setApplicationDeviceId();
  }

  /**
   * Only PUSH_MESSAGE_CONFIRM has any effect. If the launch intent has extras, startGoMainPage
   * puts them back into push_bundle later anyway.
   */
  public void handleActivityResult(int requestCode) {
    if (requestCode == GCMPreferences.PUSH_MESSAGE_CONFIRM) {
      push_bundle = null;
    }
  }

  private void setApplicationDeviceId() {
    // A separate My_Application instance is created here only to read the device id from act.
    My_Application my_app = new My_Application();
    String device_id = my_app.getMyDeviceIDFromContext(act);
    // A null or blank id stops the chain and shows the data-error dialog, which is not cancelable.
    if (my_util.strNotNullAndBlank(device_id)) {
      My_Application.setDEVICE_ID(device_id);
      initSetting();
    } else {
      showInfoDialog(DIALOG_DATA_ERROR);
    }
  }

  private void initSetting() {
    // 서버 접속 확인하기
    startCheckServerState();
  }

  private void startCheckServerState() {
    // url     : 서버 체크 url
    String check_server_url = "http://www.service.example/app/check_server.html";
    // Stored in the field so that onDestroy or the back button can cancel it.
    checkAsyncTask = new CheckServerAsyncTask();
    checkAsyncTask.execute(check_server_url);
  }

  private class CheckServerAsyncTask extends AsyncTask<String, Integer, Integer> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... params) {
      // The result is 0 when both checks pass, -1 when there is no network, and -2 when the server
      // check fails. The server is contacted only after the network check passes.
      int error_state = 0;
      // url     : 서버 체크 url
      String parsing_url = params[0];
      if(!((My_Application) act.getApplication()).checkNet()){
        error_state = -1;
      }else{
        if(!((My_Application) act.getApplication()).checkServer(parsing_url)){
          error_state = -2;
        }
      }
      return error_state;
    }

    @Override
    protected void onPostExecute(Integer result) {
      checkServerResult(result);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Cancelled only when the screen closes: no dialog for a closing screen.
      if (!isFinishing() && !isDestroyed()) {
        // A cancellation while the screen is still alive shows the network-failure dialog.
        checkServerResult(-1);
      }
    }
  }

  /**
   * Any value other than 0, -1 or -2 matches no case, so the chain stops with nothing shown.
   */
  private void checkServerResult(int result){
    switch (result) {
      case 0:
        startCheckAppVersion();
        break;
      case -1:
        // 네트워크 상태 오류
        showInfoDialog(DIALOG_NETWORK_FAIL);
        break;
      case -2:
        // 서버 상태 오류
        showInfoDialog(DIALOG_SERVER_DOWN);
        break;
    }
  }

  private void startCheckAppVersion() {
    Logging.i(TAG, "Start check App Version");
    // 버전 체크 url
    String check_ver_url = "http://www.service.example/app/home_mobile/hybrid_app_version.html";
    // Passes this activity as the listener for the version check. The result comes back through
    // returnUpdatable or returnPassUpdate below.
    new UpdateChecker(act, this);
    UpdateChecker.startUpdateCheck(check_ver_url, "version_info");
  }

  /**
   * A non-blank URL opens a non-cancelable update dialog. Its positive button goes to
   * onUpdateUrlPositiveButtonClicked, and its negative button goes to onNegativeButtonClicked,
   * which closes the app.
   */
  @Override
  public void returnUpdatable(String update_url) {
    // 앱 버전 체크 후 수신
    if(my_util.strNotNullAndBlank(update_url)){
      // 앱 업데이트 요청
      FR_Dialog_AppUpdate.createBuilder(act, getSupportFragmentManager())
          .setTitle("업데이트 안내")
          .setMessage("신규 버전이 등록 되었습니다.\n\n원활한 사용을 위해 업데이트하여 주시기 바랍니다.")
          .setUpdateUrl(update_url)
          .setCancelable(false)
          .setPositiveButtonText("업데이트")
          .setNegativeButtonText("종료하기")
          .setRequestCode(DIALOG_APP_UPDATE)
          .showAllowingStateLoss();

    }else{
      // An update result with a blank URL cannot be acted on, so it is reported as a data error.
      showInfoDialog(DIALOG_DATA_ERROR);
    }
  }

  @Override
  public void returnPassUpdate() {
    // 앱 버전 체크 후 노 업데이트 수신
    // 푸시 상태 체크
    startCheckPushStatus();
  }

  private void startCheckPushStatus() {
    Logging.i(TAG, "Start check Push Status");
    // Uses the static id that setApplicationDeviceId stored earlier.
    String device_id = My_Application.getDEVICE_ID();
    if(my_util.strNotNullAndBlank(device_id)){
      pushStatusCheckAsyncTask = new PushStatusCheckAsyncTask();
      pushStatusCheckAsyncTask.execute(device_id);
    }else{
      showInfoDialog(DIALOG_DATA_ERROR);
    }
  }

  private class PushStatusCheckAsyncTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
      String device_id = params[0];
      Logging.i(TAG, "PushStatusCheckAsyncTask : " + device_id);
      // Skips the request if the task was cancelled before the worker started.
      if (!isCancelled()) {
        ArrayList<NameCode_Bean> httpParams = new ArrayList<>();
        // device_id : 푸시 아이디
        httpParams.add(new NameCode_Bean("device_id", device_id));

        String serverUrl = "http://www.service.example/app/home/push_status_check.html";
        My_OkHttp my_HTTP = new My_OkHttp();
        try {
          // Posts the device_id parameter with the EUC-KR text media type and reads the reply as a
          // string.
          String result = my_HTTP.getString2Post(serverUrl, httpParams, My_OkHttp.MEDIA_TYPE_TEXT_EUC_KR);
          Logging.i(TAG, "Status result : " + result);
          // Only "enable" or "disable", in any case, updates the stored push state. A blank or
          // other reply, or an IOException, leaves the preference as it was.
          if(my_util.strNotNullAndBlank(result)){
            if(result.equalsIgnoreCase("enable")){
              GCMPreferences.save_Push_Allow_State_Preferences(act, "Y");
            }else if(result.equalsIgnoreCase("disable")){
              GCMPreferences.save_Push_Allow_State_Preferences(act, "N");
            }
          }
        } catch (IOException e) {
          Logging.e(TAG, "AppVerCheckAsyncTask my_HTTP.getString2Get ex : ", e);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result_value) {
      // Runs whether or not the status request succeeded, so the main page still opens. It does
      // not run after a cancellation.
      startGoMainPage();
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }
  }

  private void startGoMainPage() {
    // The Handler is created on the UI thread, so the Runnable runs on the main looper about 500
    // ms later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Bundle bundle_value = getIntent().getExtras();
        // Extras from the launch intent replace push_bundle. When there are no extras, the current
        // value, possibly null, is passed on.
        if (bundle_value != null) {
          push_bundle = bundle_value;
        }
        my_app_util.startMainPage(act, push_bundle, "http://m.service.example/?android");
        // Finishing the intro screen keeps it out of the back stack behind the main page.
        act.finish();
      }
    }, 500);
  }

  /**
   * Any id other than these three shows nothing. showAllowingStateLoss lets a dialog appear even
   * after the activity state has been saved.
   */
  private void showInfoDialog(int dialog_id) {
    switch (dialog_id) {
      case DIALOG_NETWORK_FAIL:
        SimpleDialogFragment.createBuilder(act, getSupportFragmentManager())
            .setTitle("네트워크 연결 오류")
            .setMessage("Wi-Fi 수신 감도가 약하거나\n무선 네트워크가 연결되지 않았습니다.\n\n확인 후 다시 실행해 주십시요.")
            .setPositiveButtonText("종료하기")
            .setRequestCode(DIALOG_NETWORK_FAIL)
            .showAllowingStateLoss();
        break;
      case DIALOG_SERVER_DOWN:
        SimpleDialogFragment.createBuilder(act, getSupportFragmentManager())
            .setTitle("서버 연결 오류")
            .setMessage("서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시작해 주십시요.")
            .setPositiveButtonText("종료하기")
            .setRequestCode(DIALOG_SERVER_DOWN)
            .showAllowingStateLoss();
        break;
      case DIALOG_DATA_ERROR:
        SimpleDialogFragment.createBuilder(act, getSupportFragmentManager())
            .setTitle("안내")
            .setMessage("앱 데이터 확인에 실패하였습니다.")
            .setCancelable(false)
            .setPositiveButtonText("종료하기")
            .setRequestCode(DIALOG_DATA_ERROR)
            .showAllowingStateLoss();
        break;
    }
  }

  @Override
  public void onPositiveButtonClicked(int requestCode) {
    // All three error dialogs close the app in the same way. Other request codes are ignored.
    switch (requestCode) {
      case DIALOG_NETWORK_FAIL:
        My_Application my_app = (My_Application) getApplication();
        my_app.closeApp(act);
        break;
      case DIALOG_SERVER_DOWN:
        my_app = (My_Application) getApplication();
        my_app.closeApp(act);
        break;
      case DIALOG_DATA_ERROR:
        my_app = (My_Application) getApplication();
        my_app.closeApp(act);
        break;
    }
  }

  /**
   * Only the update dialog here has a negative button; any negative click closes the app.
   */
  @Override
  public void onNegativeButtonClicked(int requestCode) {
    My_Application my_app = (My_Application) getApplication();
    my_app.closeApp(act);
  }

  @Override
  public void onNeutralButtonClicked(int requestCode) {

  }

  @Override
  public void onUpdateUrlPositiveButtonClicked(int requestCode, String url) {
    // With a blank URL nothing happens, and the app stays open.
    switch (requestCode) {
      case DIALOG_APP_UPDATE:
        if (my_util.strNotNullAndBlank(url)) {
          // Opens the update URL in an outside viewer, then closes this app.
          Intent app_Download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(app_Download);
          My_Application my_app = (My_Application) getApplication();
          my_app.closeApp(act);
        }
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

}
