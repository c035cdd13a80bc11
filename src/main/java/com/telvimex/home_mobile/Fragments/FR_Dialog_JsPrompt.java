/*
 * Adds an inflated input field to the simple dialog. build inflates the layout, fills the field
 * from the arguments, then passes the builder on to SimpleDialogFragment.build, so the buttons are
 * added as usual. The field is kept in mInput so that onPositiveButtonClicked can read what the
 * user typed when the button is clicked.
 */
package com.telvimex.home_mobile.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.fragment.SimpleDialogFragment;
import com.telvimex.home_mobile.Handler.IInputTextDialogConfirmListener;
import com.telvimex.home_mobile.R;

/**
 * A page's prompt: an input field with the default text. Its positive button hands the text to
 * IInputTextDialogConfirmListener; the others work as in SimpleDialogFragment.
 */
public class FR_Dialog_JsPrompt extends SimpleDialogFragment {
    protected static final String ARG_DEFAULT_INPUT_TEXT = "default_input_text";

    private EditText mInput;

    public static JsPromptDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new JsPromptDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        // The view is inflated with no parent, since the AlertDialog places it itself. getActivity
        // is used as the context, so build must run while the fragment is attached.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_text, null);
        mInput = view.findViewById(R.id.edit_txt);
        // The field is filled from the arguments each time the dialog is made, and a null default
        // leaves it empty.
        mInput.setText(getArguments().getString(ARG_DEFAULT_INPUT_TEXT));
        return super.build(builder.setView(view));
    }

    @Override
    protected void onPositiveButtonClicked() {
        for (IInputTextDialogConfirmListener listener : getDialogListeners(IInputTextDialogConfirmListener.class)) {
            // The text is read at click time, so it is what the user typed. An empty field gives
            // an empty string, not null.
            listener.onInputTextConfirm(mRequestCode, mInput.getText().toString());
        }
    }

    public static class JsPromptDialogBuilder extends SimpleDialogBuilder {
        private String mDefaultInputText;

        protected JsPromptDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, FR_Dialog_JsPrompt.class);
        }

        // Kept to this builder's type, as the callers chain setDefaultInputText after them.
        @Override
        public JsPromptDialogBuilder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public JsPromptDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public JsPromptDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        public JsPromptDialogBuilder setDefaultInputText(String defaultInputText) {
            mDefaultInputText = defaultInputText;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = super.prepareArguments();
            // The default text is stored next to the button texts, so it comes back when the
            // dialog is built again.
            args.putString(ARG_DEFAULT_INPUT_TEXT, mDefaultInputText);
            return args;
        }
    }
}
