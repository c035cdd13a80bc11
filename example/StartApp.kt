/*
 * One test polls the simulated app: each pass runs the main looper's queued work, answers a newly
 * shown dialog, then checks what the newest screen started. The screens list works as a stack
 * whose last entry is the one watched: started activities are pushed and finishing ones popped. It
 * stops on reaching MainActivity, on an empty stack, or after twenty seconds of wall-clock time.
 */
package com.telvimex.home_mobile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.gun0912.tedpermission.provider.TedPermissionProvider
import com.telvimex.home_mobile.ui.IntroActivity
import com.telvimex.home_mobile.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric as a device would (README: the start command): installs the
 * manifest's providers, launches IntroActivity from the launcher, and follows the screens it
 * starts. The person at the device grants the permissions asked for and takes each dialog's first
 * button. Prints each screen, each dialog's title and the main WebView's URL.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The providers are set up before any activity is built, so their start-up work has
        // already run when IntroActivity is created.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.telvimex.home_mobile.firebaseinitprovider")
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "com.telvimex.home_mobile.tedpermissionprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.telvimex.home_mobile.androidx-startup")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val screens = mutableListOf<Activity>(Robolectric.buildActivity(IntroActivity::class.java, launch).setup().get())
        println("screen: IntroActivity")
        var dialog: android.app.Dialog? = null
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the paused main looper, including those that other threads
            // posted during the last sleep.
            shadowOf(Looper.getMainLooper()).idle()
            val latest = ShadowDialog.getLatestDialog()
            // Comparing by identity with the last handled dialog answers each dialog once, and
            // isShowing skips a dismissed dialog that is still the latest.
            if (latest != null && latest !== dialog && latest.isShowing) {
                dialog = latest
                println("dialog: " + latest.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
                (latest as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            }
            val screen = screens.last()
            // The shadow hands out each started intent once, and only the newest screen is asked.
            val next = shadowOf(screen).nextStartedActivity
            if (next?.component != null) {
                // The activity is built with the started intent, so the new screen sees that
                // intent's extras.
                val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                screens.add(started)
                println("screen: " + started.javaClass.simpleName)
                if (started is MainActivity) {
                    println("url: " + shadowOf(started.findViewById<WebView>(R.id.main_webview)).lastLoadedUrl)
                    return
                }
            } else if (next != null) {
                // An intent with no component, an implicit action, is only printed and not
                // followed.
                println("intent: " + next.action + " " + next.dataString)
            } else if (screen.isFinishing) {
                // A finishing screen is popped, so the one below it is watched again.
                println("closed: " + screen.javaClass.simpleName)
                screens.remove(screen)
                if (screens.isEmpty()) return
            }
            Thread.sleep(20)
        }
    }
}
