package com.telvimex.home_mobile

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.widget.Toast

/**
 * Tells whether the app's process is in front, and leaves the app from a screen.
 */
object ForegroundTracker {

    fun isInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    object ActivityNavigator {
        private const val BACK_INTERVAL = 2000L
        private var lastBackPress = 0L

        // Finishes every screen of the task.
        fun exitApp(activity: Activity) {
            activity.finishAffinity()
        }

        // A second back press within two seconds leaves the app; the first one only tells so.
        fun handleBackPress(activity: Activity) {
            val now = System.currentTimeMillis()
            if (now - lastBackPress < BACK_INTERVAL) {
                lastBackPress = 0L
                exitApp(activity)
            } else {
                lastBackPress = now
                Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
