/*
 * Base for tasks that show a LoadingDialog while they run. The dialog is created with the context
 * at construction, shown in onPreExecute, and dismissed in onPostExecute or either cancellation
 * callback. Subclasses that override these methods must call super to keep the dialog in step.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.ui.LoadingDialog;

/**
 * Action task
 *
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;
    protected LoadingDialog dialog;

    public ProgressTask(Context context) {
        super();
        this.context = context;
        dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Recreates the dialog if the field was cleared before execute.
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        }
        dialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // The isShowing check makes dismissal do nothing when the dialog is already gone. On
        // cancel this matters, because the base onCancelled(result) also calls onCancelled(), so
        // both dismiss paths run.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
