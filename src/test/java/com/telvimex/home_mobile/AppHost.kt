package com.telvimex.home_mobile

import android.os.Looper
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.gun0912.tedpermission.provider.TedPermissionProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part that Android does at the app's start (installing the manifest's providers), and
 * the stand-in server's data for a test.
 */
object AppHost {
    private val data = File(System.getProperty("stub.dir"), "data.properties")
    private val defaults by lazy { data.readText() }

    fun start() {
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.telvimex.home_mobile.firebaseinitprovider")
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "com.telvimex.home_mobile.tedpermissionprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.telvimex.home_mobile.androidx-startup")
    }

    // Sets the stand-in's data: the defaults with the given entries replaced.
    fun serve(vararg entries: Pair<String, String>) {
        var text = defaults
        for ((key, value) in entries) text = text.replace(Regex("(?m)^" + Regex.escape(key) + "=.*$"), Regex.escapeReplacement("$key=$value"))
        data.writeText(text)
    }

    // Runs the main looper until the condition holds (the app's requests answer on other threads).
    fun <T : Any> await(seconds: Long = 10, condition: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    val app get() = RuntimeEnvironment.getApplication()
}
