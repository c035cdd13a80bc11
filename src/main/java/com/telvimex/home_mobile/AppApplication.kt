package com.telvimex.home_mobile

import android.content.Context
import androidx.multidex.MultiDex

class AppApplication : My_Application() {

    /**
     * Runs after super so MultiDex.install receives this once the base context is attached,
     * before onCreate.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
