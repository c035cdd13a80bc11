/*
 * Each time the dialog is made, onCreateDialog reads the request code and texts from the arguments
 * and fills a Builder. The subclass's build then adds buttons or a view, and the Builder makes an
 * AlertDialog. Builder keeps button texts and View.OnClickListeners apart and wires the listeners
 * to the real buttons once the dialog shows, so a click runs only the given listener. The dialog
 * stays open unless that listener dismisses it. getDialogListeners is how subclasses find whom to
 * tell.
 */
package com.telvimex.View.Material_Dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog made from its fragment arguments (so it is made again the same way after the fragment
 * is recreated): the title and message its builder set, then what the subclass adds in build.
 * Button clicks go to listeners found in the target fragment or the activity.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected int mRequestCode;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The request code is read again on every creation, so click handlers use the builder's
        // value, or 0 if it was never set.
        mRequestCode = args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE);
        Builder builder = new Builder(requireContext())
                .setTitle(args.getCharSequence(BaseDialogBuilder.ARG_TITLE))
                .setMessage(args.getCharSequence(BaseDialogBuilder.ARG_MESSAGE));
        // build runs after the title and message are set, so a subclass can still replace them.
        return build(builder).create();
    }

    protected abstract Builder build(Builder builder);

    /**
     * The listeners of the given type: the target fragment, then the activity.
     */
    protected <T> List<T> getDialogListeners(Class<T> listenerType) {
        List<T> listeners = new ArrayList<>();
        // getTargetFragment is null when no target was set, and isInstance(null) is false, so the
        // target is then skipped.
        Fragment target = getTargetFragment();
        // If the target fragment and the activity both implement the type, both are told, the
        // target first. If neither does, the list is empty and the click informs no one.
        if (listenerType.isInstance(target)) {
            listeners.add(listenerType.cast(target));
        }
        if (listenerType.isInstance(getActivity())) {
            listeners.add(listenerType.cast(getActivity()));
        }
        return listeners;
    }

    /**
     * What the dialog shows. A button's listener gets the click and closes the dialog itself.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * Indexes 0, 1 and 2 are the positive, negative and neutral buttons, matching the order of
         * BUTTONS.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final View.OnClickListener[] mButtonListeners = new View.OnClickListener[3];
        private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        private Builder setButton(int index, CharSequence text, View.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        Dialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage).setView(mView);
            // Buttons are added with a null listener only so that the AlertDialog creates them.
            // Replacing each button's click listener in onShow bypasses AlertDialog's own
            // dismiss-on-click handling.
            if (mButtonTexts[0] != null) builder.setPositiveButton(mButtonTexts[0], null);
            if (mButtonTexts[1] != null) builder.setNegativeButton(mButtonTexts[1], null);
            if (mButtonTexts[2] != null) builder.setNeutralButton(mButtonTexts[2], null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // getButton returns buttons only after the dialog is shown, which is why this
                    // runs in onShow. The text check matches the buttons that were actually added.
                    for (int i = 0; i < BUTTONS.length; i++) {
                        if (mButtonTexts[i] != null) dialog.getButton(BUTTONS[i]).setOnClickListener(mButtonListeners[i]);
                    }
                }
            });
            return dialog;
        }
    }
}
