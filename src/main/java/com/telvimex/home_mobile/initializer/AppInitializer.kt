/*
 * Initializes the push token handler singleton with the app context at startup through AndroidX
 * App Startup, and declares no initializers it must wait for.
 */
package com.telvimex.home_mobile.initializer

import android.content.Context
import androidx.startup.Initializer
import com.telvimex.home_mobile.util.message.PushTokenHandler

class AppInitializer : Initializer<Unit> {

    override fun create(context: Context) {

        // Messaging
        initMessaging(context)
    }

    fun initMessaging(context: Context) {
        PushTokenHandler.getInstance().init(context)
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf()
    }
}
