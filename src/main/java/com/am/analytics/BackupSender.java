/*
 * On start, reads every backup file in a directory, turns each file's lines into one JSON-array
 * string, and uploads those strings one at a time through Requester on a main-thread handler. When
 * 50 or more files exist, the oldest by modification time is deleted without being read. Each
 * successful upload deletes its file and queues the next one, while a failure retries the same
 * file after 60 seconds. Progress lives in allEvents and allFiles, which start fills and
 * sendRunnable drains. Uploads continue only while the Analytics object reports it is started, and
 * onStop drops any queued run.
 */
package com.am.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Send backup files
 */
public class BackupSender implements Stoppable {
    public static final String TAG = BuildConfig.TAG + "_bs";
    /**                 from backup file   event */
    private HashMap<File, String> allEvents;
    /**
     * Upload queue in which index 0 is the file being sent; it is removed only after success. Its
     * order comes from the HashMap's key set, not from the age sort done in start.
     */
    private ArrayList<File> allFiles;
    private final Context context;

    /**
     * Posting to the main looper makes every sendRunnable run on the main thread, and lets
     * removeCallbacks in onStop cancel both immediate and delayed posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Analytics analytics;

    public BackupSender(Analytics analytics, Context context) {
        this.context = context;
        this.analytics = analytics;
    }

    public void start(final File path) {
        if (path == null) {
            Log.e(TAG, "", new Exception("Invalid params, path = null"));
        } else {
            Log.i(TAG, "BackupSender started");
            if (!path.exists()) {
                // A missing directory is created so that later starts find it; listFiles can still
                // return null, which the next lines turn into an empty array.
                path.mkdirs();
            }
            File[] backups = path.listFiles();
            if (backups == null) backups = new File[0];
            // the oldest backup first, so that it is the one deleted
            Arrays.sort(backups, (first, second) -> Long.compare(first.lastModified(), second.lastModified()));
            allEvents = new HashMap<>();
            Log.w(TAG, "You have " + backups.length + " backup files in storage");

            ArrayList<File> files = new ArrayList<>();

            // With 50 or more files the first (oldest) entry is left out of the list and deleted,
            // so 52 files leaves 51 to send; with fewer than 50, all are kept. Only one file is
            // dropped per start.
            if (backups.length >= 50) {
                files.addAll(Arrays.asList(backups).subList(1, backups.length));

                backups[0].delete();
                Log.d(TAG, "Delete 1 backup");
            } else {
                files.addAll(Arrays.asList(backups));
            }

            for (File file : files) {
                ArrayList<String> events = new ArrayList<>();
                events.addAll(Analytics.readAllLines(file));
                Log.d(TAG, events.size() + " events in " + file.getName() + " file");

                String string = Analytics.createStringFromArray(events);
                string = Analytics.createJsonArray(string);

                allEvents.put(file, string);
            }
            allFiles = new ArrayList<>(allEvents.keySet());
            // An empty directory posts nothing, so no request is made.
            if (allEvents.size() > 0) {
                handler.post(sendRunnable);
            }
        }
    }

    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends only the head file; the next run is scheduled from the callback
            // rather than from this loop.
            if (allFiles.size() > 0) {
                Log.d(TAG, "Start sending Backup file " + allFiles.get(0).getName());

                Requester requester = new Requester(context, allEvents.get(allFiles.get(0)), new Requester.Callback() {
                    @Override
                    public void onSuccess() {
                        if (allFiles.size() > 0) {
                            Log.d(TAG, "Backup file " + allFiles.get(0).getName() + " successfully send");

                            // The file is removed from disk and from both collections before
                            // rescheduling, so the next run picks up the following file.
                            File file = allFiles.get(0);
                            file.delete();
                            allEvents.remove(file);
                            allFiles.remove(0);
                            // Once Analytics reports it has stopped, the chain ends here, and the
                            // remaining files stay on disk for a later start.
                            if (!analytics.isCurrentAnalyticsObjectStarted()) {
                                Log.w(TAG, "OnSuccess backup sending after analytics stopped");
                            } else {
                                handler.post(sendRunnable);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (!analytics.isCurrentAnalyticsObjectStarted()) {
                            Log.w(TAG, "OnError backup sending after analytics stopped");
                        } else {
                            // The head file stays in the queue, so the retry resends the same
                            // payload after 60,000 ms.
                            handler.postDelayed(sendRunnable, 60 * 1000L);

                            Log.d(TAG, "Backup file " + allFiles.get(0).getName() + " send error");
                            Log.d(TAG, "Next attempt after 60 seconds");
                        }
                    }
                });

                requester.request();
            }
        }
    };

    /**
     * Stop sending files
     */
    @Override
    public void onStop() {
        // This removes only pending posts. A request already in flight still calls back, and its
        // callback reschedules only if Analytics still reports started.
        handler.removeCallbacks(sendRunnable);
        Log.d(TAG, "Backup Sender is stopped");
    }
}
