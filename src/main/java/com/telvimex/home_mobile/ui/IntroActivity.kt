/*
 * Runs the launch sequence as a chain of steps, each posted as a message code to a main-looper
 * handler: network check, server info fetch, app version check with an optional update prompt,
 * first-run permission notice, ad config load, then hand-off to the main activity. Each step
 * queues the next code itself, so the order comes from those calls rather than from a loop. The
 * helpers built in initDependencies are shared by every step. Error dialogs and the update button
 * exit the app instead of continuing.
 */
package com.telvimex.home_mobile.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvimex.home_mobile.ForegroundTracker.ActivityNavigator
import com.telvimex.home_mobile.R
import com.telvimex.home_mobile.data.api.ApiCallback
import com.telvimex.home_mobile.data.api.ApiHelper
import com.telvimex.home_mobile.data.api.response.ServerResponse
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.model.AdConfig
import com.telvimex.home_mobile.model.AppVersionInfo
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.dialog.PermissionDialog
import com.telvimex.home_mobile.ui.dialog.PermissionDialogListener
import com.telvimex.home_mobile.util.NetworkUtil

class IntroActivity : AppCompatActivity() {

    // Handler
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

            // Codes map to steps: 1002 network, 1003 server info, 1004 app info, 1005 first run,
            // 1006 permission dialog, 1007 ad config, 1010 main activity. Other codes are ignored,
            // and posting through this handler runs each step on the main looper, even when an API
            // callback sends it.
            when (msg.what) {
                1003 -> fetchServerInfo()
                1004 -> fetchAppInfo()
                1002 -> checkNetwork()
                1005 -> checkFirstRun()
                1006 -> showPermissionDialog()
                1007 -> loadAd()
                1010 -> startMainActivity()
            }
        }
    }

    private lateinit var mAppPreferences: AppPreferences
    private lateinit var mAppApiHelper: ApiHelper
    private lateinit var mPermissionDialog: PermissionDialog

    // 최초 실행 여부 체크
    private fun checkFirstRun() {
        // 신규 설치일 경우
        if (!this.mAppPreferences.isFirstRun()) {
            // Only a stored false reaches this branch; the flag is written before the dialog is
            // requested.
            this.mAppPreferences.setFirstRun(true)

            // 권한 안내 필요
            handler.sendEmptyMessage(1006)
        } else {
            // AD 정보 확인 후 메인 액티비티 시작
            handler.sendEmptyMessage(1007)
        }
    }

    // AD 정보 불러오기
    private fun loadAd() {
        this.mAppApiHelper.fetchAdConfig("https://ad.company.example/", object : ApiCallback<AdConfig> {
            override fun onSuccess(result: AdConfig?) {

                // The config is saved only when the status is exactly "success"; a null result or
                // any other status clears the stored config.
                if (result != null && result.status.isNotEmpty() && result.status == "success") {
                    this@IntroActivity.mAppPreferences.saveAdConfig(result)
                } else {
                    this@IntroActivity.mAppPreferences.clearAdConfig()
                }

                // Whether the config was saved or cleared, and also on error below, the flow
                // continues to the main activity, so ad loading never blocks launch.
                handler.sendEmptyMessage(1010)
            }

            override fun onError(error: Throwable) {
                handler.sendEmptyMessage(1010)
            }

            override fun onFinished() {

            }
        })
    }

    // 권한 안내 DIALOG
    private fun showPermissionDialog() {
        // If the activity is already finishing, the dialog is skipped and the ad step runs
        // directly, so the chain still advances.
        if (!isFinishing) {
            mPermissionDialog = PermissionDialog(this)
            mPermissionDialog.setPermissionListener(object : PermissionDialogListener {
                // isGranted is not read; both outcomes continue to the ad step.
                override fun onPermissionResult(isGranted: Boolean) {

                    // 성공, 실패와 무관하게 메인 액티비티로 이동해야 함
                    handler.sendEmptyMessage(1007)
                }
            })
            mPermissionDialog.show()
        } else {
            // AD 정보 확인 후 메인 액티비티 시작
            handler.sendEmptyMessage(1007)
        }
    }

    // 에러 DIALOG
    private fun showErrorDialog(exceptionType: Int) {

        // Each case sets its own title and message and one button wired to closeClickListener, so
        // leaving the dialog always exits the app; a type outside 1 to 3 would show the dialog
        // with nothing set.
        val builder = MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)

        if (!isFinishing) {
            when (exceptionType) {
                /**
                 * 네트워크 없음
                 */
                1 -> {

                    // 기본 설정
                    builder.setTitle(resources.getString(R.string.str_intro_dialog_info_fail_title))
                    builder.setMessage(getString(R.string.str_intro_dialog_info_fail_message))
                    // Non-cancelable, so back or outside taps cannot dismiss the dialog and leave
                    // the intro with no next step queued.
                    builder.setCancelable(false)
                    builder.setPositiveButton(getString(R.string.str_intro_dialog_no), closeClickListener)
                }

                /**
                 * 점검중
                 */
                2 -> {

                    // 기본 설정
                    builder.setTitle(getString(R.string.str_intro_dialog_info_down_title))

                    // 에러 별 메시지 분기
                    builder.setMessage(getString(R.string.str_intro_dialog_info_down_message))

                    builder.setCancelable(false)
                    builder.setPositiveButton(getString(R.string.str_intro_dialog_no), closeClickListener)
                }

                /**
                 * 통신 에러
                 */
                3 -> {

                    // 기본 설정
                    builder.setTitle(getString(R.string.str_intro_dialog_info_error_title))

                    // 에러 별 메시지 분기
                    builder.setMessage(getString(R.string.str_intro_dialog_info_error_message))

                    builder.setCancelable(false)
                    builder.setPositiveButton(getString(R.string.str_intro_dialog_no), closeClickListener)
                }
            }

            builder.show()
        }
    }

    // 에러 DIALOG Listener
    private val closeClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Every error dialog ends here, so the error paths never queue another step.
            ActivityNavigator.exitApp(this@IntroActivity)
        }
    }

    // 의존성 초기 구성
    private fun initDependencies() {
        this.mAppApiHelper = ApiHelper()
        this.mAppPreferences = AppPreferences(this)
        // Sent only after both helpers are assigned, since every later step reads these lateinit
        // fields.
        handler.sendEmptyMessage(1002)
    }

    // 최신버전 DIALOG
    private fun showUpdateDialog(appVersion: AppVersionInfo) {

        // An empty download URL cannot be opened, so the prompt is skipped and the flow continues
        // as if no update existed.
        if (appVersion.downloadUrl == "") {

            // 빈 url 인 경우 무시
            handler.sendEmptyMessage(1005)
            return
        }

        if (!isFinishing) {
            MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setTitle("업데이트 안내")
                .setMessage("신규 버전이 등록 되었습니다 \n\n원활한 사용을 위해 업데이트 하여 주시기 바랍니다.")
                .setCancelable(false)
                .setPositiveButton("업데이트", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                        // Opens the URL in whichever app handles ACTION_VIEW, then exits instead
                        // of continuing the launch chain.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.downloadUrl))
                        startActivity(intent)
                        ActivityNavigator.exitApp(this@IntroActivity)
                    }
                })
                .setNegativeButton("취소하기", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Declining continues the normal chain at the first-run step.
                        handler.sendEmptyMessage(1005)
                    }
                })
                .show()
        }
    }

    // 버전 체크
    private fun checkAppVersion(appVersion: AppVersionInfo) {
        val pInfo: PackageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        // Example: with installed code 12, a server code "13" parses to 13 > 12 and shows the
        // prompt, while "12" goes to 1005 and "abc" reaches 1005 through the catch when toInt
        // throws.
        val versionCode: Int = pInfo.versionCode

        try {
            if (appVersion.latestVersionCode.isNotEmpty() && appVersion.latestVersionCode.toInt() > versionCode) {
                // 새버전이 존재함
                showUpdateDialog(appVersion)
            } else {
                handler.sendEmptyMessage(1005)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handler.sendEmptyMessage(1005)
        }
    }

    // App 버전 정보 불러오기
    private fun fetchAppInfo() {
        this.mAppApiHelper.fetchAppInfo("https://home.company.example/app/", object : ApiCallback<AppVersionInfo> {
            override fun onSuccess(result: AppVersionInfo?) {

                // A null body is treated like no update and moves on to the first-run step.
                if (result != null) {
                    checkAppVersion(result)
                } else {
                    handler.sendEmptyMessage(1005)
                }
            }

            override fun onError(error: Throwable) {
                handler.sendEmptyMessage(1005)
            }

            override fun onFinished() {

            }
        })
    }

    // 네트워크 체크
    private fun checkNetwork() {
        // The availability flag is mapped to 0 or -1 before the switch, so only these two cases
        // occur.
        val networkState = if (NetworkUtil.isNetworkAvailable(applicationContext)) 0 else -1
        when (networkState) {
            -1 -> {

                // 네트워크 연결 X
                showErrorDialog(
                    exceptionType = 1
                )
            }
            // A reachable network moves on to the server info fetch.
            0 -> {

                // 네트워크 연결 O
                handler.sendEmptyMessage(1003)
            }
        }
    }

    // 서버 정보 불러오기
    private fun fetchServerInfo() {
        this.mAppApiHelper.fetchServerResponse("https://home.company.example/app/", object : ApiCallback<ServerResponse> {
            override fun onSuccess(result: ServerResponse?) {
                // Step 1004 is queued only when the server answered; an error stops at its dialog.
                handler.sendEmptyMessage(1004)
            }

            override fun onError(error: Throwable) {
                // Any failure of this call shows the type 2 dialog, which ends the app.
                showErrorDialog(
                    exceptionType = 2
                )
            }

            override fun onFinished() {

            }
        })
    }

    // 메인 액티비티 시작
    private fun startMainActivity() {

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        try {
            val extras = this.intent.extras ?: Bundle()
            // The class loader lets extras holding LaunchExtras parcelables be unparceled; isEmpty
            // triggers that unparceling, and if it throws BadParcelableException, the main
            // activity starts without extras.
            extras.setClassLoader(LaunchExtras::class.java.classLoader)
            // With no incoming extras, an empty Bundle is used and nothing is copied.
            if (!extras.isEmpty) {
                intent.putExtras(extras)
            }
        } catch (e: BadParcelableException) {
            // 오류 발생시 무시함
            e.printStackTrace()
        }

        startActivity(intent)
        // The intro finishes right after starting the main activity, so it does not stay beneath
        // it.
        finish()

        // 화면 전환 애니메이션
        overridePendingTransition(R.anim.open_in, R.anim.open_out)
    }

    // 백버튼 동작
    override fun onBackPressed() {
        // Back exits the app through ActivityNavigator rather than only closing this screen.
        ActivityNavigator.exitApp(this)
    }

    // 인트로 시작
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // Starts the chain; every later step is reached only through handler messages.
        initDependencies()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
