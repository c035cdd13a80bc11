package com.telvimex.home_mobile.data.pref

import android.content.Context
import com.telvimex.home_mobile.model.AdConfig

class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun isFirstRun(): Boolean = prefs.getBoolean("first_run", false)

    fun setFirstRun(value: Boolean) = prefs.edit().putBoolean("first_run", value).apply()

    fun saveAdConfig(config: AdConfig) = prefs.edit()
        .putString("ad_status", config.status)
        .putString("ad_seq", config.seq)
        .putString("ad_contents", config.contents)
        .putString("ad_link_url", config.linkUrl)
        .apply()

    fun clearAdConfig() = prefs.edit()
        .remove("ad_status").remove("ad_seq").remove("ad_contents").remove("ad_link_url")
        .apply()

    fun getNoticeInfo(): AdConfig = AdConfig(
        prefs.getString("ad_status", "") ?: "",
        prefs.getString("ad_seq", "") ?: "",
        prefs.getString("ad_contents", "") ?: "",
        prefs.getString("ad_link_url", "") ?: ""
    )

    fun getShownNoticeSeq(): String = prefs.getString("shown_notice_seq", "") ?: ""

    fun setShownNoticeSeq(seq: String) = prefs.edit().putString("shown_notice_seq", seq).apply()
}
