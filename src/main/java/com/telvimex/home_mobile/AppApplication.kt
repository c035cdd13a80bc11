package com.telvimex.home_mobile

import android.content.Context
import b.n.a_2

class AppApplication : My_Application() {

    /**
     * Runs after super so a_2.k receives this once the base context is attached, before onCreate.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        a_2.k(this)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
