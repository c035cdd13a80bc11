/*
 * Shows a received push message as a dialog. The builder packs the message and up to three button
 * labels into the fragment's argument Bundle, and build reads them back to set the title, the
 * message, an optional clickable image and the buttons. Every getter reads that Bundle, so build
 * only sees what prepareArguments stored. Each click goes to the listeners of one interface type,
 * fetched through getDialogListeners and passed mRequestCode. When the message has a content URL,
 * the image and the positive button report that URL to IPushContentUrlPositiveListener instances
 * instead of the plain positive callback.
 */
package com.telvimex.home_mobile.Fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telvimex.View.Material_Dialogs.core.BaseDialogBuilder;
import com.telvimex.View.Material_Dialogs.core.BaseDialogFragment;
import com.telvimex.View.Material_Dialogs.iface.INegativeButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.INeutralButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.IPositiveButtonDialogListener;
import com.telvimex.home_mobile.GCM.PushMessage_Bean;
import com.telvimex.home_mobile.Handler.IPushContentUrlPositiveListener;
import com.telvimex.home_mobile.R;

import java.util.List;

public class FR_Dialog_PushMessage extends BaseDialogFragment {
    private static final String TAG = FR_Dialog_PushMessage.class.getSimpleName();

    /**
     * These keys link prepareArguments to the getters below. If one side changes without the
     * other, the getter returns null and that part of the dialog is skipped.
     */
    protected static final String ARG_PUSH_MESSAGE                      = "content";
    protected static final String ARG_POSITIVE_BUTTON                   = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON                   = "negative_button";
    protected static final String ARG_NEUTRAL_BUTTON                    = "neutral_button";

    /******************************************/
    /********** Construction Methods **********/
    /******************************************/
    public static PushMessageDialogBuilder createBuilder(Context context, FragmentManager fragmentManager,
                                                         PushMessage_Bean push_message) {
        // The fragment class is passed so the base builder is told which dialog class it builds
        // for.
        return new PushMessageDialogBuilder(context, fragmentManager, FR_Dialog_PushMessage.class, push_message);
    }

    /**
     * A fluent builder: each setter stores a label and returns self() so calls can be chained.
     */
    public static class PushMessageDialogBuilder extends BaseDialogBuilder<PushMessageDialogBuilder> {
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;

        /**
         * May stay null. build then adds nothing to the dialog.
         */
        private PushMessage_Bean mPushMessage = null;

        /**
         * Takes any subclass of FR_Dialog_PushMessage, so subclasses can reuse this builder with
         * their own class.
         */
        protected PushMessageDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends FR_Dialog_PushMessage> clazz, PushMessage_Bean push_message) {
            super(context, fragmentManager, clazz);
            this.mPushMessage = push_message;
        }

        @Override
        protected PushMessageDialogBuilder self() {
            return this;
        }

        public PushMessageDialogBuilder setPositiveButtonText(int textResourceId) {
            // The resource is resolved now through mContext, so the stored label is the text of
            // the current configuration, not a resource id.
            mPositiveButtonText = mContext.getString(textResourceId);
            return self();
        }

        public PushMessageDialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return self();
        }

        public PushMessageDialogBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getString(textResourceId);
            return self();
        }

        public PushMessageDialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return self();
        }

        public PushMessageDialogBuilder setNeutralButtonText(int textResourceId) {
            mNeutralButtonText = mContext.getString(textResourceId);
            return self();
        }

        public PushMessageDialogBuilder setNeutralButtonText(CharSequence text) {
            mNeutralButtonText = text;
            return self();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putParcelable(ARG_PUSH_MESSAGE, mPushMessage);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putCharSequence(ARG_NEUTRAL_BUTTON, mNeutralButtonText);
            return args;
        }
    }


    /******************************************/
    /********** Override Methods **************/
    /******************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /******************************************/
    /********** Override Methods **************/
    /******************************************/

    @Override
    protected Builder build(Builder builder) {

        // With no message in the arguments, the builder comes back unchanged: no title, text,
        // image or buttons.
        final PushMessage_Bean pushMessage = getPushMessage();
        if(pushMessage != null) {
            String title = pushMessage.getTitle();
            // A null or empty title is skipped rather than set to blank, and the same rule holds
            // for the message below.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            String message = pushMessage.getContent();
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            String content_image_url = pushMessage.getContent_image_url();
            // The image area exists only when an image URL is present. The inflated layout must
            // contain an ImageView with id iv_image.
            if (!TextUtils.isEmpty(content_image_url)) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View custom_view = inflater.inflate(R.layout.mdl_custom_imageview, null);

                ImageView iv_image = custom_view.findViewById(R.id.iv_image);

                final String contentUrl = pushMessage.getContent_url();
                // The image is clickable only when a content URL exists. Its click notifies the
                // URL listeners but, unlike the buttons, does not dismiss the dialog.
                if (!TextUtils.isEmpty(contentUrl)) {
                    iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (IPushContentUrlPositiveListener listener : getPushContentUrlPositiveListeners()) {
                                listener.onPushContentUrlPositiveButtonClicked(mRequestCode, contentUrl);
                            }
                        }
                    });
                }

                // Picasso fills the ImageView asynchronously, so the dialog can appear before the
                // image does.
                Picasso.with(getActivity()).load(content_image_url).into(iv_image);

                builder.setView(custom_view);
            }

            CharSequence positiveButtonText = getPositiveButtonText();
            // The positive button appears only with a non-empty label, even when the message has a
            // content URL.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Check Url
                        String contentUrl = pushMessage.getContent_url();
                        if (!TextUtils.isEmpty(contentUrl)) {
                            for (IPushContentUrlPositiveListener listener : getPushContentUrlPositiveListeners()) {
                                listener.onPushContentUrlPositiveButtonClicked(mRequestCode, contentUrl);
                            }
                        } else {
                            // default button
                            for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                                listener.onPositiveButtonClicked(mRequestCode);
                            }
                        }

                        // Dismissal follows the listener loop, so the listeners run while the
                        // dialog is still showing.
                        dismiss();
                    }
                });
            }
            CharSequence negativeButtonText = getNegativeButtonText();
            // Same pattern as the positive button, without the URL branch: a non-empty label adds
            // the button, and a click notifies the negative listeners and dismisses.
            if (!TextUtils.isEmpty(negativeButtonText)) {
                builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (INegativeButtonDialogListener listener : getNegativeButtonDialogListeners()) {
                            listener.onNegativeButtonClicked(mRequestCode);
                        }
                        dismiss();
                    }
                });
            }
            CharSequence neutralButtonText = getNeutralButtonText();
            // Neutral works like negative, with its own listener type.
            if (!TextUtils.isEmpty(neutralButtonText)) {
                builder.setNeutralButton(neutralButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (INeutralButtonDialogListener listener : getNeutralButtonDialogListeners()) {
                            listener.onNeutralButtonClicked(mRequestCode);
                        }
                        dismiss();
                    }
                });
            }
        }

        return builder;
    }


    /******************************************/
    /********** Getter Methods **************/
    /******************************************/
    protected PushMessage_Bean getPushMessage() {
        // Reads back the Parcelable that prepareArguments stored under the same key.
        return getArguments().getParcelable(ARG_PUSH_MESSAGE);
    }
    protected CharSequence getPositiveButtonText() { return getArguments().getCharSequence(ARG_POSITIVE_BUTTON); }
    protected CharSequence getNegativeButtonText() { return getArguments().getCharSequence(ARG_NEGATIVE_BUTTON); }
    protected CharSequence getNeutralButtonText() { return getArguments().getCharSequence(ARG_NEUTRAL_BUTTON); }

    /**
     * Each listener getter asks getDialogListeners for one interface type. An empty list means a
     * button click only dismisses the dialog.
     */
    protected List<IPushContentUrlPositiveListener> getPushContentUrlPositiveListeners() { return getDialogListeners(IPushContentUrlPositiveListener.class); }
    protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() { return getDialogListeners(IPositiveButtonDialogListener.class); }
    protected List<INegativeButtonDialogListener> getNegativeButtonDialogListeners() { return getDialogListeners(INegativeButtonDialogListener.class); }
    protected List<INeutralButtonDialogListener> getNeutralButtonDialogListeners() { return getDialogListeners(INeutralButtonDialogListener.class); }
}
