package com.telvimex.home_mobile

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.gun0912.tedpermission.TedPermissionActivity
import com.gun0912.tedpermission.provider.TedPermissionProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import java.io.File
import java.time.Duration

/**
 * The host's part that Android does at the app's start (installing the manifest's providers), and
 * the stand-in server's data for a test.
 */
object AppHost {
    private val data = File(System.getProperty("stub.dir"), "data.properties")
    private val defaults by lazy { data.readText() }

    fun start() {
        // My_Application.closeApp's process killer ends only when the device kills the process
        @Suppress("DEPRECATION")
        Thread.getAllStackTraces().keys.filter { it.name == "Process Killer" }.forEach { it.stop() }
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.telvimex.home_mobile.firebaseinitprovider")
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "com.telvimex.home_mobile.tedpermissionprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.telvimex.home_mobile.androidx-startup")
        inForeground(true)
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    // Sets the stand-in's data: the defaults with the given entries replaced.
    fun serve(vararg entries: Pair<String, String>) {
        var text = defaults
        for ((key, value) in entries) text = text.replace(Regex("(?m)^" + Regex.escape(key) + "=.*$"), Regex.escapeReplacement("$key=$value"))
        data.writeText(text)
    }

    // The lines of the stand-in's request log that hold all the given parts.
    fun requests(vararg parts: String): List<String> {
        val log = File(data.parentFile, "requests.log")
        return if (log.exists()) log.readLines().filter { line -> parts.all { it in line } } else emptyList()
    }

    // Runs the main looper until the condition holds (the app's requests answer on other threads).
    fun <T : Any> await(seconds: Long = 10, condition: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            condition()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    // The device lists the app's process, in front or behind.
    fun inForeground(front: Boolean) {
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)
        process.importance = if (front) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
    }

    fun started(activity: Activity): Intent = await { shadowOf(activity).nextStartedActivity }

    fun assertLeaves(activity: Activity) = await { activity.isFinishing.takeIf { it } }

    // TedPermission asks from its own screen, which answers at once for the granted permissions.
    fun answerPermission(activity: Activity) {
        val ask = started(activity)
        assertEquals(TedPermissionActivity::class.java.name, ask.component!!.className)
        Robolectric.buildActivity(TedPermissionActivity::class.java, ask).setup()
    }

    // A page's file request: the storage permission, then the chooser; its pick, a second request
    // (which answers the first with null), a cancel and a denied permission reach the page's
    // callbacks.
    fun checkFileUpload(activity: Activity, web: WebView) {
        val answers = mutableListOf<List<Uri>?>()
        val chrome = shadowOf(web).webChromeClient
        val pick = Uri.parse("content://media/external/images/1")
        repeat(3) {
            chrome.onShowFileChooser(web, { answers.add(it?.toList()) }, null)
            answerPermission(activity)
        }
        val chooser = started(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(pick))
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null, null, listOf(pick)), answers)
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chrome.onShowFileChooser(web, { answers.add(it?.toList()) }, null)
        val ask = Robolectric.buildActivity(TedPermissionActivity::class.java, started(activity)).setup().get()
        ask.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(null, null, listOf(pick), null), answers)
    }

    // The update dialog's "업데이트": the download page opens and the app closes.
    fun assertUpdateOpensDownload(intro: Activity) {
        dialog("업데이트 안내").press(DialogInterface.BUTTON_POSITIVE)
        val download = started(intro)
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://home.company.example/app/download.html", download.dataString)
        assertLeaves(intro)
    }

    // The dialog on screen, with the given title.
    fun dialog(title: String): AlertDialog {
        val dialog = await { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        return dialog
    }

    val app get() = RuntimeEnvironment.getApplication()
}

// Presses a dialog's button; the dialog hands the click to its listener through the main looper.
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
