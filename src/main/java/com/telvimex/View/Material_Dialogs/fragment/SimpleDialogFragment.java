/*
 * Turns the three button texts that its builder stored in the arguments into dialog buttons. Each
 * click first tells the matching listener type, found through getDialogListeners, the request
 * code, then dismisses the dialog. The positive click goes through onPositiveButtonClicked, which
 * subclasses override to send other data; the negative and neutral clicks are fixed here.
 * SimpleDialogBuilder puts the texts into the Bundle that BaseDialogBuilder completes.
 */
package com.telvimex.View.Material_Dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.core.BaseDialogBuilder;
import com.telvimex.View.Material_Dialogs.core.BaseDialogFragment;
import com.telvimex.View.Material_Dialogs.iface.INegativeButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.INeutralButtonDialogListener;
import com.telvimex.View.Material_Dialogs.iface.IPositiveButtonDialogListener;

/**
 * A title, a message and up to three buttons; each button tells its listeners the request code
 * and closes the dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static final String ARG_NEUTRAL_BUTTON = "neutral_button";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        CharSequence positive = getArguments().getCharSequence(ARG_POSITIVE_BUTTON);
        // TextUtils.isEmpty treats null and empty text alike, so an unset or empty text means the
        // button is left out.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are told before dismiss, while the fragment is still attached, so
                    // the activity lookup still finds the activity.
                    onPositiveButtonClicked();
                    dismiss();
                }
            });
        }
        CharSequence negative = getArguments().getCharSequence(ARG_NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every listener found gets the same request code, which lets one activity
                    // tell several dialogs apart.
                    for (INegativeButtonDialogListener listener : getDialogListeners(INegativeButtonDialogListener.class)) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        CharSequence neutral = getArguments().getCharSequence(ARG_NEUTRAL_BUTTON);
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (INeutralButtonDialogListener listener : getDialogListeners(INeutralButtonDialogListener.class)) {
                        listener.onNeutralButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    /**
     * This is the overridable step for the positive button. A subclass that replaces it chooses
     * the listener type and the data the click sends, and the dismiss still follows.
     */
    protected void onPositiveButtonClicked() {
        for (IPositiveButtonDialogListener listener : getDialogListeners(IPositiveButtonDialogListener.class)) {
            listener.onPositiveButtonClicked(mRequestCode);
        }
    }

    /**
     * The button texts, from a String or a resource id. Subclasses' builders extend it.
     */
    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;

        /**
         * The class argument lets subclass builders make their own fragment type while reusing
         * these setters.
         */
        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected SimpleDialogBuilder self() {
            return this;
        }

        /**
         * The resource is resolved at once with the builder's context, so the stored text is the
         * string for the current configuration.
         */
        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            return setPositiveButtonText(mContext.getString(textResourceId));
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return self();
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            return setNegativeButtonText(mContext.getString(textResourceId));
        }

        public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return self();
        }

        public SimpleDialogBuilder setNeutralButtonText(int textResourceId) {
            return setNeutralButtonText(mContext.getString(textResourceId));
        }

        public SimpleDialogBuilder setNeutralButtonText(CharSequence text) {
            mNeutralButtonText = text;
            return self();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            // Unset texts are stored as null, which build reads back as no button.
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putCharSequence(ARG_NEUTRAL_BUTTON, mNeutralButtonText);
            return args;
        }
    }
}
