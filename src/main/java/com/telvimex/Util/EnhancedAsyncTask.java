package com.telvimex.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A background task bound to a target (a screen): each step gets the target, and none runs on the
 * main thread once the target is gone. With dialogShowing, a progress dialog shows on the target
 * activity while the task runs. It runs as an AsyncTask, whose status and cancel it offers.
 */
public abstract class EnhancedAsyncTask<Params, Progress, Result, Target> {
    private final WeakReference<Target> mTarget;
    private final boolean mDialogShowing;
    private ProgressDialog mProgressDialog;

    private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            Target target = mTarget.get();
            if (target != null) EnhancedAsyncTask.this.onPreExecute(target);
        }

        @Override
        protected Result doInBackground(Params... params) {
            Target target = mTarget.get();
            return target == null ? null : EnhancedAsyncTask.this.doInBackground(target, params);
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissProgress();
            Target target = mTarget.get();
            if (target != null) EnhancedAsyncTask.this.onPostExecute(target, result);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            Target target = mTarget.get();
            if (target != null) EnhancedAsyncTask.this.onCancelled(target);
        }
    };

    public EnhancedAsyncTask(Target target, boolean dialogShowing) {
        mTarget = new WeakReference<>(target);
        mDialogShowing = dialogShowing;
    }

    @SafeVarargs
    public final void execute(Params... params) {
        mTask.execute(params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    protected void onPreExecute(Target target) {
        if (mDialogShowing && target instanceof Activity && !((Activity) target).isFinishing()) {
            mProgressDialog = ProgressDialog.show((Activity) target, null, null, true, false);
        }
    }

    protected abstract Result doInBackground(Target target, Params... params);

    protected void onPostExecute(Target target, Result result) {
    }

    protected void onCancelled(Target target) {
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
