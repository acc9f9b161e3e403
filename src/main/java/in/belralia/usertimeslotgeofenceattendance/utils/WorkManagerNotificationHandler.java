/*
 * A WorkManager worker that, when it runs, starts PunchOutAlarmActivity and passes along the
 * UserName from its input data. The static helpers enqueue it as a delayed, tagged one-time job
 * and cancel all jobs carrying a tag.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.belralia.usertimeslotgeofenceattendance.activity.PunchOutAlarmActivity;

import java.util.concurrent.TimeUnit;

public class WorkManagerNotificationHandler extends Worker {

    public WorkManagerNotificationHandler(Context context,
                                          WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (getInputData() != null) {
            // getString returns null when the key is absent, so the activity may receive a null
            // UserName extra.
            String userName = getInputData().getString("UserName");
            Intent alarmIntent = new Intent(getApplicationContext(), PunchOutAlarmActivity.class);
            alarmIntent.putExtra("UserName", userName);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
            // context rather than from an activity.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(alarmIntent);
        }
        // Reports success whether or not an activity was launched, so WorkManager never retries
        // this job.
        return ListenableWorker.Result.success();
    }

    /**
     * One-time request delayed by delayMillis and tagged, so cancelByTag can remove it later;
     * inputData is handed to the worker.
     */
    public static void enqueueDelayed(long delayMillis, Data inputData, String tag) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WorkManagerNotificationHandler.class)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    public static void cancelByTag(String tag) {
        // Cancels every job with this tag, including jobs enqueued by other calls that used the
        // same tag.
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }
}
