/*
 * Schedules one-off background jobs that later post a notification, and cancels them. push packs
 * the title, subtitle, action and auto-close flag into WorkManager input data under the keys
 * NotificationTask reads back. It delays the job by the given number of minutes and labels it with
 * the tag that cancelTask later matches. cancelAll drops every unfinished job of the app's
 * WorkManager, not only these.
 */
package com.norvomex.notification;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class NotificationMan {

    public static void push(Context context, String tag, String title, String subtitle, long delay_minute, boolean autoClose, String action) {
        Data inputData = new Data.Builder().
                putString("title", title).
                putString("subtitle", subtitle).
                putString("action", action).
                putBoolean("autoClose", autoClose).build();
        // Linear backoff from five minutes applies only when a worker asks for a retry, and
        // NotificationTask always returns success.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationTask.class).
                setInputData(inputData).
                setInitialDelay(delay_minute, TimeUnit.MINUTES).
                setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES).
                addTag(tag).build();
        WorkManager.getInstance(context).enqueue(request);
    }

    public static void cancelTask(Context context, String tag){
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
    }

    public static void cancelAll(Context context){
        WorkManager.getInstance(context).cancelAllWork();
    }
}
