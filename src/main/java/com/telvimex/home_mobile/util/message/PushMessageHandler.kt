package com.telvimex.home_mobile.util.message

import android.content.Context
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationDetails

/**
 * Hands a received push to Pinpoint's notification client, which records the campaign.
 */
class PushMessageHandler private constructor() {

    fun handleMessage(context: Context, from: String, data: Map<String, String>) {
        val details = NotificationDetails.builder()
            .from(from)
            .mapData(data)
            .intentAction(NotificationClient.FCM_INTENT_ACTION)
            .build()
        PushTokenHandler.getInstance().getPinpointManager(context).notificationClient.handleCampaignPush(details)
    }

    companion object {
        private val instance = PushMessageHandler()

        fun getInstance(): PushMessageHandler = instance
    }
}
