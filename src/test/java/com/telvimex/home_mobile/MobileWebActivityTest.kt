package com.telvimex.home_mobile

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.telvimex.home_mobile.ui.MobileWebActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobileWebActivityTest {

    @Before
    fun setUp() = AppHost.start()

    private fun open(intent: Intent) = Robolectric.buildActivity(MobileWebActivity::class.java, intent).setup().get()

    @Test
    fun loadsGivenUrlAndControls() {
        val intent = Intent(AppHost.app, MobileWebActivity::class.java).putExtra("mobile_url_data_key", "https://mhome.homeapp.example/event")
        val controller = Robolectric.buildActivity(MobileWebActivity::class.java, intent).setup()
        val mobile = controller.get()
        val web = mobile.findViewById<WebView>(R.id.mobile_webview)!!
        assertEquals("https://mhome.homeapp.example/event", shadowOf(web).lastLoadedUrl)
        // a secure page takes no plain http script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.settings.mixedContentMode)
        shadowOf(web).pushEntryToHistory("https://mhome.homeapp.example/event")
        shadowOf(web).pushEntryToHistory("https://mhome.homeapp.example/event")
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        web.loadUrl("https://mhome.homeapp.example/event/1")
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.mobile_prv_btn, R.id.mobile_next_btn, R.id.mobile_reload_btn)) mobile.findViewById<View>(id)!!.performClick()
        assertEquals(listOf(1, 1, 1), shadowOf(web).run { listOf(goBackInvocations, goForwardInvocations, reloadInvocations) })
        // a recreated screen gets its URL back
        val saved = Bundle().also { controller.saveInstanceState(it) }
        assertEquals("https://mhome.homeapp.example/event", saved.getString("key_open_url"))
        mobile.findViewById<View>(R.id.mobile_close_btn)!!.performClick()
        AppHost.assertLeaves(mobile)

        val plain = open(Intent(AppHost.app, MobileWebActivity::class.java))
        assertEquals("https://mhome.portal.example/?android1", shadowOf(plain.findViewById<WebView>(R.id.mobile_webview)!!).lastLoadedUrl)
        plain.onBackPressed()
        AppHost.assertLeaves(plain)
    }

    @Test
    fun fileUpload() {
        val mobile = open(Intent(AppHost.app, MobileWebActivity::class.java))
        AppHost.checkFileUpload(mobile, mobile.findViewById(R.id.mobile_webview)!!)
    }
}
