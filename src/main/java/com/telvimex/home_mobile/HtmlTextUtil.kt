package com.telvimex.home_mobile

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlTextUtil {
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
