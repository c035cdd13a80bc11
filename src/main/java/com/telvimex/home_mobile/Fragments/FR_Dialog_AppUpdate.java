/*
 * AppUpdateDialogBuilder adds the download URL to the arguments, next to the texts that
 * SimpleDialogFragment uses. Only the positive click changes: it reads the URL back from the
 * arguments when clicked, and SimpleDialogFragment's handler dismisses the dialog afterwards as
 * usual.
 */
package com.telvimex.home_mobile.Fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.telvimex.UpdateChecker.IUpdateUrlPositiveListener;
import com.telvimex.View.Material_Dialogs.fragment.SimpleDialogFragment;

/**
 * The update notice: its positive button hands the download URL to IUpdateUrlPositiveListener;
 * the others work as in SimpleDialogFragment.
 */
public class FR_Dialog_AppUpdate extends SimpleDialogFragment {
    protected static final String ARG_UPDATE_URL = "update_url";

    public static AppUpdateDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new AppUpdateDialogBuilder(context, fragmentManager);
    }

    @Override
    protected void onPositiveButtonClicked() {
        // The URL is read from the arguments, so it survives the fragment being recreated; it is
        // null when setUpdateUrl was never called.
        String url = getArguments().getString(ARG_UPDATE_URL);
        for (IUpdateUrlPositiveListener listener : getDialogListeners(IUpdateUrlPositiveListener.class)) {
            listener.onUpdateUrlPositiveButtonClicked(mRequestCode, url);
        }
    }

    public static class AppUpdateDialogBuilder extends SimpleDialogBuilder {
        private String mUpdateUrl;

        protected AppUpdateDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, FR_Dialog_AppUpdate.class);
        }

        // Kept to this builder's type, as the callers chain setUpdateUrl after them.
        @Override
        public AppUpdateDialogBuilder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public AppUpdateDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        public AppUpdateDialogBuilder setUpdateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            // The Bundle from super already holds the button texts. The URL joins them before
            // BaseDialogBuilder adds the title, message and request code.
            Bundle args = super.prepareArguments();
            args.putString(ARG_UPDATE_URL, mUpdateUrl);
            return args;
        }
    }
}
