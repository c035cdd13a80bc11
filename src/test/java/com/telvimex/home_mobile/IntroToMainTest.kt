package com.telvimex.home_mobile

import android.content.Intent
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.ui.IntroActivity
import com.telvimex.home_mobile.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
class IntroToMainTest {

    @Before
    fun setUp() {
        AppHost.start()
        AppHost.serve()
    }

    @Test
    fun introReachesMainWithHomeUrl() {
        AppPreferences(AppHost.app).setFirstRun(true)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, launch).setup().get()

        val next = AppHost.await { shadowOf(intro).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val webView = main.findViewById<WebView>(R.id.main_webview)!!
        assertEquals("https://mhome.homeapp.example/?android1", shadowOf(webView).lastLoadedUrl)
    }
}
