package com.telvimex.home_mobile.GCM;

import android.os.Parcel;

import com.telvimex.home_mobile.model.LaunchExtras;

/**
 * The older GCM push message. It travels under the same extra as LaunchExtras, whose title,
 * content and url (its content_url) it keeps; a missing text is kept as "".
 */
public class PushMessage_Bean extends LaunchExtras {
    private String type;
    private String uid;
    private String topic;
    private String content_image_url;
    private String big_image_url;

    public PushMessage_Bean() {
    }

    protected PushMessage_Bean(Parcel in) {
        super(in);
        type = in.readString();
        uid = in.readString();
        topic = in.readString();
        content_image_url = in.readString();
        big_image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(uid);
        dest.writeString(topic);
        dest.writeString(content_image_url);
        dest.writeString(big_image_url);
    }

    public static final Creator<PushMessage_Bean> CREATOR = new Creator<PushMessage_Bean>() {
        @Override
        public PushMessage_Bean createFromParcel(Parcel in) {
            return new PushMessage_Bean(in);
        }

        @Override
        public PushMessage_Bean[] newArray(int size) {
            return new PushMessage_Bean[size];
        }
    };

    @Override
    public void setTitle(String title) {
        super.setTitle(title == null ? "" : title);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content == null ? "" : content);
    }

    public String getContent_url() {
        return getUrl();
    }

    public void setContent_url(String content_url) {
        setUrl(content_url == null ? "" : content_url);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent_image_url() {
        return content_image_url;
    }

    public void setContent_image_url(String content_image_url) {
        this.content_image_url = content_image_url;
    }

    public String getBig_image_url() {
        return big_image_url;
    }

    public void setBig_image_url(String big_image_url) {
        this.big_image_url = big_image_url;
    }
}
