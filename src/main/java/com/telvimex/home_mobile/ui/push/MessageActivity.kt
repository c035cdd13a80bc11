/*
 * Shows one pushed message as its own screen while the app is in the foreground. onCreate binds
 * the views and reads a LaunchExtras parcelable from the launching intent; updateViews then fills
 * the title and body and wires the buttons. The allow button hands the raw push data to
 * PushMessageHandler, opens MobileWebActivity on the message URL and finishes. The close button
 * only finishes, with a fade.
 */
package com.telvimex.home_mobile.ui.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.telvimex.home_mobile.HtmlTextUtil
import com.telvimex.home_mobile.R
import com.telvimex.home_mobile.databinding.ActivityMessageBinding
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.MobileWebActivity
import com.telvimex.home_mobile.util.message.PushMessageHandler

class MessageActivity : Activity() {
    /**
     * Starts as an empty LaunchExtras so updateViews still has values to read when the intent
     * carries no message.
     */
    private var message = LaunchExtras()

    private lateinit var binding: ActivityMessageBinding
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var allowButton: Button
    private lateinit var closeButton: Button

    private fun updateViews() {
        // An empty title or body leaves the text the layout already sets rather than blanking it.
        if (message.title.isNotEmpty()) {
            titleView.text = message.title
        }
        if (message.content.isNotEmpty()) {
            contentView.text = HtmlTextUtil.fromHtml(message.content)
        }
        // Only a message with a URL wires the allow button; without one, the button keeps its
        // layout visibility and has no listener.
        if (message.url.isNotEmpty()) {
            allowButton.visibility = View.VISIBLE
            allowButton.setOnClickListener {
                // The push data is handled before navigating, using the intent that launched this
                // activity.
                handlePushIntent(intent)
                val openWebActivity = Intent(this@MessageActivity, MobileWebActivity::class.java)
                // CLEAR_TOP removes any activities above an existing MobileWebActivity in the
                // task, so the URL does not open on a deeper stack.
                openWebActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                openWebActivity.putExtra("mobile_url_data_key", message.url)
                startActivity(openWebActivity)
                finish()
            }
        }
        closeButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * Does nothing for a null intent or any action other than "push-notification", which is the
     * action FCMListenerService sets.
     */
    private fun handlePushIntent(intent: Intent?) {
        intent?.let {
            if (it.action == "push-notification") {
                val from = it.getStringExtra("from") ?: ""
                // The "data" extra is the HashMap<String, String> copied from the remote message's
                // data.
                @Suppress("UNCHECKED_CAST") val data = it.getSerializableExtra("data") as HashMap<String, String>
                PushMessageHandler.getInstance().handleMessage(applicationContext, from, data)
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the transition to our fade-in
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        binding = DataBindingUtil.setContentView<ActivityMessageBinding>(this, R.layout.activity_message)

        // Initialize the views
        titleView = binding.pushTitle
        contentView = binding.pushContent
        allowButton = binding.pushAllow
        closeButton = binding.pushClose

        try {
            @Suppress("DEPRECATION")
            val bundle = intent.extras
            // The bundle needs the app's class loader before getParcelable can rebuild the
            // LaunchExtras object.
            bundle?.classLoader = LaunchExtras::class.java.classLoader
            // A missing bundle or a missing parcel both fall back to an empty LaunchExtras.
            message = bundle?.getParcelable("key_notification_message") ?: LaunchExtras()
        } catch (e: NullPointerException) {
            e.printStackTrace()
            finish()
        }

        // Runs only after the lateinit views above are assigned, because updateViews writes to
        // them.
        updateViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


}
