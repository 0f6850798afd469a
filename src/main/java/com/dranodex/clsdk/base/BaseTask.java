/*
 * Base for tasks tied to an activity: subclasses do the work in doInBackground and read the
 * outcome in onTaskResult.
 */
package com.dranodex.clsdk.base;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and hands its result to onTaskResult on the main
 * thread, unless the activity is finishing by then.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {
    protected final Activity activity;

    public BaseTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Final so no subclass can skip the finishing check; a result that arrives after finish is
     * dropped with no callback.
     */
    @Override
    protected final void onPostExecute(Object result) {
        if (!activity.isFinishing()) {
            onTaskResult(result);
        }
    }

    protected abstract void onTaskResult(Object result);
}
