/*
 * Shows a pushed message from the intent extras as a dialog and chooses its buttons and request
 * code from the message's content URL and type. If the message has a uid, it also reports a view
 * to the server in the background. Any button that dismisses the dialog also cancels the
 * notification, sends PUSH_MESSAGE_CONFIRM through Handler_Push_Intro and finishes the activity.
 * An intent with no message finishes immediately, without showing anything.
 */
package com.telvimex.home_mobile.Activitys;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;
import com.telvimex.Util.My_Util;
import com.telvimex.home_mobile.Const;
import com.telvimex.home_mobile.Fragments.FR_Dialog_PushMessage;
import com.telvimex.home_mobile.GCM.GCMPreferences;
import com.telvimex.home_mobile.GCM.PushMessage_Bean;
import com.telvimex.home_mobile.Handler.Handler_Push_Intro;
import com.telvimex.home_mobile.Handler.IPushMessageDialogListener;
import com.telvimex.home_mobile.My_App_Util;
import com.telvimex.home_mobile.My_Application;
import com.telvimex.home_mobile.R;

import java.io.IOException;

public class Act_Message extends AppCompatActivity implements IPushMessageDialogListener {
  private static final String TAG = Act_Message.class.getSimpleName();
  private Activity act;
  private My_Util my_util;
  private My_App_Util my_app_util;
  private Tracker mTracker;

  /**
   * Kept so that onDestroy can cancel a view-count request that has not finished.
   */
  private ViewCountUpAsyncTask viewcountupAsyncTask;

  /**
   * RESERVE opens the reservation page on the positive button. DEFAULT only closes, or opens the
   * content URL when the message has one.
   */
  private static final int DIALOG_NOTIFICATION_RESERVE = 222;
  private static final int DIALOG_NOTIFICATION_DEFAULT = 333;

  @Override
  protected void onResume() {
    super.onResume();
    mTracker.setScreenName("Message");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onDestroy() {
    if (viewcountupAsyncTask != null) {
      if (viewcountupAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
        viewcountupAsyncTask.cancel(true);
      }
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    // Keeps the screen on while the message dialog is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    My_Application application = (My_Application) getApplication();
    mTracker = application.getDefaultTracker();
    act = this;
    my_util = My_Util.getInstance();
    my_app_util = new My_App_Util();

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // Sets the class loader so the PushMessage_Bean Parcelable can be unmarshalled from the
      // extras.
      bundle.setClassLoader(PushMessage_Bean.class.getClassLoader());
      PushMessage_Bean pm = bundle.getParcelable("key_notification_message");
      // An intent without the "key_notification_message" entry shows no UI and simply finishes.
      if(pm != null){
        showPushMessageInfoDialog(pm);
      }else{
        finish();
      }
    } else {
      finish();
    }
  }

  /**
   * Button choice works as follows. A non-blank content URL gives detail and close with DEFAULT.
   * Otherwise a type of "reserve", in any case, gives detail and close with RESERVE. Anything else
   * gives close only with DEFAULT. For example, a blank URL with type "Reserve" gives RESERVE.
   */
  private void showPushMessageInfoDialog(PushMessage_Bean pm){
    FR_Dialog_PushMessage.PushMessageDialogBuilder builder = FR_Dialog_PushMessage.createBuilder(act, getSupportFragmentManager(), pm);
    if(my_util.strNotNullAndBlank(pm.getContent_url())){
      // 상세화면 노출 링크사용
      builder.setPositiveButtonText(R.string.str_show_detail);
      builder.setNegativeButtonText(R.string.str_close);
      builder.setRequestCode(DIALOG_NOTIFICATION_DEFAULT);
    }else{
      String message_type = pm.getType();
      if(my_util.strNotNullAndBlank(message_type)){
        if(message_type.equalsIgnoreCase("reserve")){
          // 스케줄 정보가 있을때
          builder.setPositiveButtonText(R.string.str_show_detail);
          builder.setNegativeButtonText(R.string.str_close);
          builder.setRequestCode(DIALOG_NOTIFICATION_RESERVE);
        }else{
          builder.setPositiveButtonText(R.string.str_close);
          builder.setRequestCode(DIALOG_NOTIFICATION_DEFAULT);
        }
      }else{
        // 기본 알림 문구만 있을때
        builder.setPositiveButtonText(R.string.str_close);
        builder.setRequestCode(DIALOG_NOTIFICATION_DEFAULT);
      }
    }
    builder.show();

    // 푸시 메시지 카운트 설정
    if(my_util.strNotNullAndBlank(pm.getUid())){
      // Messages without a uid are shown but not counted.
      startMessageViewCountUp(pm.getUid());
    }
  }

  @Override
  public void onPositiveButtonClicked(int requestCode) {
    // The reserve path opens the reservation page before closing. Codes other than the two handled
    // here do nothing.
    switch (requestCode) {
      case DIALOG_NOTIFICATION_RESERVE:
        my_app_util.goReservePage(act);
        closeNotificationAndActivity();
        break;
      case DIALOG_NOTIFICATION_DEFAULT:
        closeNotificationAndActivity();
        break;
    }
  }

  /**
   * Only DEFAULT is handled, because that is the code used whenever a content URL is present.
   */
  @Override
  public void onPushContentUrlPositiveButtonClicked(int requestCode, String url) {
    switch (requestCode) {
      case DIALOG_NOTIFICATION_DEFAULT:
        Logging.i(TAG, url);
        my_app_util.startMobileWebPage(act, url);
        closeNotificationAndActivity();
        break;
    }
  }

  @Override
  public void onNegativeButtonClicked(int requestCode) {
    // Every negative click, whatever its request code, takes the same close path.
    closeNotificationAndActivity();
  }

  @Override
  public void onNeutralButtonClicked(int requestCode) {
  }

  /**
   * The handler is built with PUSH_MESSAGE_CONFIRM, the same code for which
   * Act_Intro.handleActivityResult clears its stored push bundle.
   */
  private void closeNotificationAndActivity(){
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(GCMPreferences.NOTIFICATION_ID);
    new Handler_Push_Intro(GCMPreferences.PUSH_MESSAGE_CONFIRM).sendEmptyMessage(0);
    finish();
  }

  /**
   * The uid is appended to Const.PUSH_VIEW_COUNT_URL as it is, with no encoding.
   */
  private void startMessageViewCountUp(String uid) {
    // uid 카운트 증가
    String check_ver_url = Const.PUSH_VIEW_COUNT_URL + uid;
    viewcountupAsyncTask = new ViewCountUpAsyncTask();
    viewcountupAsyncTask.execute(check_ver_url);
  }

  private class ViewCountUpAsyncTask extends AsyncTask<String, Integer, Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... params) {
      // 정보 가져오기
      // url     : 접근 URL
      String call_url = params[0];
      Logging.i(TAG, "ViewCountUpAsyncTask > " + call_url);
      // 정보 수신 받기 요청하기
      My_OkHttp my_HTTP = new My_OkHttp();
      try {
        // The response is ignored, and a failure is only logged. The count is a fire-and-forget
        // request.
        my_HTTP.getString2Get(call_url);
      } catch (IOException e1) {
        Logging.e(TAG, "getServerCodeCount Data Error > ", e1);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }
  }

}
