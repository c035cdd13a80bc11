package com.telvimex.home_mobile.util.message

import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.amazonaws.regions.Regions
import com.amazonaws.services.pinpoint.model.ChannelType
import com.telvimex.home_mobile.R

/**
 * Holds the one Pinpoint manager, made from the pinpoint_* resources, that registers push tokens
 * and handles campaign pushes.
 */
class PushTokenHandler private constructor() {
    private var pinpointManager: PinpointManager? = null

    fun init(context: Context) {
        getPinpointManager(context)
    }

    @Synchronized
    fun getPinpointManager(context: Context): PinpointManager {
        pinpointManager?.let { return it }
        val app = context.applicationContext
        val region = Regions.fromName(app.getString(R.string.pinpoint_region))
        val credentials = CognitoCachingCredentialsProvider(app, app.getString(R.string.pinpoint_identity_pool_id), region)
        val config = PinpointConfiguration(app, app.getString(R.string.pinpoint_app_id), region, ChannelType.GCM, credentials)
        return PinpointManager(config).also { pinpointManager = it }
    }

    companion object {
        private val instance = PushTokenHandler()

        fun getInstance(): PushTokenHandler = instance
    }
}
