package com.symetix.neoapplib.utils;

import android.os.AsyncTask;

public class AppUtils {
    /**
     * Runs the task on the shared thread pool, so one long task does not hold up the others.
     */
    public static void execute(AsyncTask<String, ?, ?> task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
