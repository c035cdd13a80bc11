package com.telvimex.home_mobile.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The message a screen is launched with, under the extra "key_notification_message".
 */
open class LaunchExtras() : Parcelable {
    open var title: String = ""
    open var content: String = ""
    var url: String = ""

    protected constructor(parcel: Parcel) : this() {
        title = parcel.readString() ?: ""
        content = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LaunchExtras> {
            override fun createFromParcel(parcel: Parcel) = LaunchExtras(parcel)
            override fun newArray(size: Int) = arrayOfNulls<LaunchExtras>(size)
        }
    }
}
