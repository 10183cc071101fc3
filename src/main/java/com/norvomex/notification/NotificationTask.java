/*
 * Runs as the delayed WorkManager job. It reads back the values that NotificationMan.push stored,
 * hands them to NotificationUtil.createNotification and then reports success.
 */
package com.norvomex.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationTask extends Worker {
    public NotificationTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        String title = data.getString("title");
        String subtitle = data.getString("subtitle");
        String action = data.getString("action");
        // Falls back to true when the key is absent; push always sets it.
        boolean autoClose = data.getBoolean("autoClose", true);
        NotificationUtil.createNotification(getApplicationContext(), title, subtitle , action,autoClose);
        return Result.success();
    }
}
