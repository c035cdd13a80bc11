/*
 * Setters fill the fields. Then show or showAllowingStateLoss calls create, which takes the
 * subclass's Bundle from prepareArguments, adds the common title, message and request code, and
 * instantiates the configured fragment class with that Bundle. Everything the dialog needs travels
 * in those arguments, which BaseDialogFragment.onCreateDialog reads back.
 */
package com.telvimex.View.Material_Dialogs.core;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Collects what a dialog shows and makes its fragment, with the subclass's arguments and the
 * title, message and request code set here. T is the concrete builder, so chained setters keep it.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_REQUEST_CODE = "request_code";
    /**
     * Every dialog is added under this one tag, so a lookup by tag finds only one of them.
     */
    private static final String DIALOG_TAG = "simple_dialog";

    protected final Context mContext;
    private final FragmentManager mFragmentManager;
    private final Class<? extends BaseDialogFragment> mClass;
    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * Stays 0 when never set, and listeners then receive 0.
     */
    private int mRequestCode;
    private boolean mCancelable = true;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    private BaseDialogFragment create() {
        Bundle args = prepareArguments();
        // These keys are put after prepareArguments, so they override any key of the same name
        // that a subclass placed.
        args.putCharSequence(ARG_TITLE, mTitle);
        args.putCharSequence(ARG_MESSAGE, mMessage);
        args.putInt(ARG_REQUEST_CODE, mRequestCode);
        // Fragment.instantiate needs a public no-argument constructor on mClass.
        BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        fragment.setCancelable(mCancelable);
        return fragment;
    }

    public BaseDialogFragment show() {
        BaseDialogFragment fragment = create();
        // show commits normally, so it throws once the activity has saved its state;
        // showAllowingStateLoss is the call for that case.
        fragment.show(mFragmentManager, DIALOG_TAG);
        return fragment;
    }

    /**
     * Shows the dialog even after the activity saved its state (the dialog is then not restored).
     */
    public BaseDialogFragment showAllowingStateLoss() {
        BaseDialogFragment fragment = create();
        mFragmentManager.beginTransaction().add(fragment, DIALOG_TAG).commitAllowingStateLoss();
        return fragment;
    }
}
