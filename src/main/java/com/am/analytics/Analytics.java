/*
 * Collects analytics events from line-based JSON files under a root directory and posts them in
 * batches from a background HandlerThread. The constructor writes device, geo and app snapshots as
 * wrapped events into the events subdirectory, then posts runnable. Each pass of runnable reads
 * only the lines added to each file since the last pass, joins them with the in-memory backup into
 * a JSON array and hands it to Requester. Requester's callback then schedules the next pass,
 * shortening the delay on success and lengthening it on failure, when unsent events are also
 * appended to a per-session backup file. onStop ends the loop and stops BackupSender.
 */
package com.am.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.am.analytics.utils.HashHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics implements Stoppable{
    // Events timeouts
    private static final int minInterval = 5 * 1000;
    /**
     * Step by which lastInterval grows after a failed send and shrinks after a successful one;
     * also the starting delay.
     */
    private static final int standardDelay = 5 * 1000;   // Default value
    /**
     * Growth limit: starting at 5000 and adding 5000 per failure, onError stops adding once 60000
     * is reached.
     */
    private static final int maxInterval = 60 * 1000;
    // Files settings
    private static final int maxBackupSize = 500;
    // Other shared fields
    public static String URL;
    /**
     * Built in the constructor as "sid=<sessionId>; uid=<android id>;"; like URL and innerId it is
     * static, so the most recently constructed instance sets it for all.
     */
    public static String cookieString;
    public static String innerId = "";
    /**
     * Diagnostics logged in onStop: NUMBER totals new file events read (backup entries excluded),
     * NUMBER_REQ counts every pass of runnable, including passes with nothing to send.
     */
    public volatile long NUMBER = 0;
    public volatile long NUMBER_REQ = 0;
    // Data for send at iteration of analytics
    private final ArrayList<String> cacheBackup = new ArrayList<>();
    /**
     * Rebuilt on each pass; events must keep the current batch until Requester reports back,
     * because onError copies from it into the backup.
     */
    private ArrayList<String> allData;
    private ArrayList<String> events;

    /**
     * Delay in ms before the next pass, moved in steps of standardDelay between 5000 and 60000.
     */
    private int lastInterval;

    private DeviceInfo deviceInfo;
    private GeoInfo geoInfo;
    private AppInfo appInfo;
    /**
     * Writes the wrapped device snapshot to a file in eventsPath named by the MD5 of
     * "device_info", replacing any earlier one, so a later scan reads it as an event line.
     */
    DeviceInfo.JSONListener deviceInfoJSONListener = new DeviceInfo.JSONListener() {
        @Override
        public void onGotJSON(JSONObject dataJsonObject) {
            JSONObject jsonObject = wrapDataObject(dataJsonObject, "device_info");
            Log.d(BuildConfig.TAG, jsonObject.toString());
            String deviceFileName = HashHelper.MD5("device_info");
            File rootDirectory = new File(path);
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            File deviceFile = new File(eventsPath.getPath() + "/" + deviceFileName);

            flushStringToFile(jsonObject.toString(), deviceFile);
        }
    };
    /**
     * Fires each time AppInfo.getJSONInfo runs, including calls made through getAppInfo, and
     * rewrites the app_info file the same way.
     */
    AppInfo.OnCompleteCallback appInfoOnCompleteCallback = new AppInfo.OnCompleteCallback() {
        @Override
        public void onComplete(JSONObject dataJsonObject) {
            JSONObject jsonObject = wrapDataObject(dataJsonObject, "app_info");
            Log.d(BuildConfig.TAG, jsonObject.toString());
            String appInfoFileName = HashHelper.MD5("app_info");
            File rootDirectory = new File(path);
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            File appInfoFile = new File(eventsPath.getPath() + "/" + appInfoFileName);

            flushStringToFile(jsonObject.toString(), appInfoFile);

        }
    };
    /**
     * Same scheme as the device listener, with the file named by the MD5 of "geo_info".
     */
    GeoInfo.JSONListener geoInfoJSONListener = new GeoInfo.JSONListener() {
        @Override
        public void onGotJSON(JSONObject dataJsonObject) {
            JSONObject jsonObject = wrapDataObject(dataJsonObject, "geo_info");
            Log.d(BuildConfig.TAG, jsonObject.toString());
            String geoFileName = HashHelper.MD5("geo_info");
            File geoFile = new File(eventsPath.getPath() + "/" + geoFileName);

            flushStringToFile(jsonObject.toString(), geoFile);
        }
    };

    /**
     * One pass: gather new complete lines from every file, add the backup, send if non-empty; the
     * next pass is posted either here or by the Requester callback, never both.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            File rootDirectory = new File(path);
            ArrayList<File> fileArrayList = getAllFiles(rootDirectory);
            allData = new ArrayList<>();
            events = new ArrayList<>();
            for (File file : fileArrayList) {
                List<String> lines = readLines(file);
                if (lines.size() > 0) {
                    // A writer may still be appending, so a last line that does not parse as JSON
                    // is dropped; since it is not counted in mainMap below, the next pass reads it
                    // again once complete.
                    try {
                        new JSONObject(lines.get(lines.size() - 1));
                    } catch (JSONException e) {
                        Log.d(BuildConfig.TAG, "String is not completed");
                        lines.remove(lines.size() - 1);
                    }
                }
                // Advances this file's read offset by the lines taken, e.g. 10 already read plus 3
                // new stores 13.
                Integer lastReadedString = mainMap.get(file.getName());
                lastReadedString = lastReadedString == null ? 0 : lastReadedString;
                mainMap.put(file.getName(), lines.size() + lastReadedString);
                events.addAll(lines);
            }


            if (Install.isFirstLaunch(context)) {
                String appInstall = "{\"data\":{},\"timestamp\":" + DeviceInfo.getSystemTimeInSeconds() + ",\"inner_id\":\"" + innerId + "\",\"event\":\"app_install\"}";
                events.add(appInstall);
            }

            allData.addAll(events);
            // Backed-up events from failed sends go out with every batch until a success clears
            // them.
            allData.addAll(cacheBackup);
            String data = createStringFromArray(allData);
            data = createJsonArray(data);
            NUMBER_REQ++;
            Log.d(BuildConfig.TAG, "DATA CacheBackup = " + cacheBackup.size());
            Log.d(BuildConfig.TAG, "DATA Events = " + events.size());
            Log.d(BuildConfig.TAG, "DATA All data = " + allData.size());
            NUMBER += events.size();
            // An empty batch becomes "[]"; no request is made, so the next pass must be posted
            // here, as no callback will do it.
            if (!data.equals("[]")) {
                new Requester(context, data, callback).request();
            } else {
                handler.postDelayed(runnable, lastInterval);
            }
            Log.d(BuildConfig.TAG, "next request after " + lastInterval);
        }
    };

    private Requester.Callback callback = new Requester.Callback() {
        @Override
        public void onSuccess() {
            Log.i(BuildConfig.TAG, "Data successfully sended");
            if (!isCurrentAnalyticsObjectIsStarted) {
                Log.w(BuildConfig.TAG, "OnSuccess after application closed");
            } else {
                // e.g. 15000 drops to 10000; at 5000 it stays, so the delay never falls below
                // standardDelay.
                if (lastInterval > standardDelay) {
                    lastInterval -= standardDelay;
                }
                //Backup file maintenance
                if (currentBackupFile.exists()) {
                    currentBackupFile.delete();
                }
                cacheBackup.clear();

                handler.postDelayed(runnable, lastInterval);
            }
        }

        @Override
        public void onError(String data) {
            Log.i(BuildConfig.TAG, "Data not sent");
            // e.g. 55000 becomes 60000, after which it no longer grows.
            if (lastInterval < maxInterval) {
                lastInterval += standardDelay;
            }
            // Save info
            if (cacheBackup.size() + events.size() > maxBackupSize) {
                int availableNumOfElements = maxBackupSize - cacheBackup.size();
                for (int i=0; i< availableNumOfElements; i++) {
                    String event = events.get(i);
                    cacheBackup.add(event);
                    // Each kept event is also appended to the session backup file as one line.
                    addDataToFile(event, currentBackupFile);
                }
            } else {
                for (String event : events) {
                    cacheBackup.add(event);
                    addDataToFile(event, currentBackupFile);
                }
            }

            // Events are still saved after onStop, but no further pass is scheduled.
            if (!isCurrentAnalyticsObjectIsStarted) {
                Log.w(BuildConfig.TAG, "OnError after application closed");
            } else {
                handler.postDelayed(runnable, lastInterval);
            }
        }
    };
    private final String path;
    private final File eventsPath;
    private final File backupsPath;
    /**
     * Named after sessionId inside backupsPath, so each session has its own backup file.
     */
    private final File currentBackupFile;
    private Handler handler;
    private static Context context;
    /**
     * Cleared by onStop; both callbacks check it before rescheduling.
     */
    private volatile boolean isCurrentAnalyticsObjectIsStarted;
    private final BackupSender backupSender;
    /**
     * Per file name, the number of lines already taken by earlier passes; readLines skips that
     * many.
     */
    private Map<String, Integer> mainMap;

    /**
     * Starts work at once: directories are made, snapshots written and the first pass posted;
     * handler, mainMap and lastInterval are set before handler.post so runnable finds them ready.
     */
    public Analytics(Context context, final String path, String innerId, String url, String sessionId) {
        Log.d(BuildConfig.TAG, "init");

        this.isCurrentAnalyticsObjectIsStarted = true;

        Analytics.context = context;
        this.path = path;

        new File(path).mkdirs();
        this.eventsPath = new File(path + "/" + HashHelper.MD5("events"));
        eventsPath.mkdirs();
        // Settings for requests
        cookieString = "sid=" + sessionId + "; uid=" + DeviceInfo.getAndroidId(context) + ";";
        Analytics.innerId = innerId;
        URL = url;
        // Backup file construction
        backupsPath = new File(path + "/" + HashHelper.MD5("backups"));
        this.currentBackupFile = new File(backupsPath + "/" + sessionId);
        new File(path).mkdirs();
        // Start analysis
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        mainMap = new HashMap<>();
        deviceInfo = new DeviceInfo(context);

        geoInfo = GeoInfo.getGeoInfo(context);
        appInfo = new AppInfo(context);
        appInfo.setCallback(appInfoOnCompleteCallback);
        getDeviceInfo();
        getGeoInfo();
        // The returned string is ignored; the call matters for the app_info file written by its
        // callback.
        getAppInfo();
        lastInterval = standardDelay;
        handler.post(runnable);

        // backupsPath is excluded from getAllFiles and passed here instead.
        backupSender = new BackupSender(this, context);
        backupSender.start(backupsPath);

    }

    public static Context getContext() {
        return context;
    }

    public boolean isCurrentAnalyticsObjectStarted() {
        return isCurrentAnalyticsObjectIsStarted;
    }

    /**
     * Gives the same {event, inner_id, timestamp, data} shape as the app_install line in runnable;
     * on JSONException the partly filled object is still returned.
     */
    private JSONObject wrapDataObject(JSONObject dataJsonObject, String eventName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", eventName);
            jsonObject.put("inner_id", innerId);
            jsonObject.put("timestamp", DeviceInfo.getSystemTimeInSeconds());
            jsonObject.put("data", dataJsonObject);
        } catch (JSONException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        return jsonObject;
    }

    /**
     * Replaces the file's contents with one line; errors are only logged.
     */
    private void flushStringToFile(String string, File file) {
        PrintWriter pw = null;
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            pw = new PrintWriter(file);
            pw.println(string);

        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Appends one line, creating the file first if needed; a null file or a failed create does
     * nothing beyond logging.
     */
    private void addDataToFile(String string, File file) {
        if (file != null) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e(BuildConfig.TAG, "", e);
                    return;
                }
            }
            try {
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                out.append(string).append("\n");
                out.close();
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "", e);
            }
        }
    }

    public void getDeviceInfo() {
        deviceInfo.getJSON(deviceInfoJSONListener);
    }

    public void getGeoInfo() {
        geoInfo.getJSON(geoInfoJSONListener);
    }

    public String getAppInfo() {
        return appInfo.getJSONInfo().toString();
    }

    /**
     * Recursive list of regular files under root, skipping the backups directory at any depth; a
     * missing or unreadable root gives an empty list.
     */
    public ArrayList<File> getAllFiles(File root) {
        ArrayList<File> files = new ArrayList<>();
        File[] list = root.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    if (!file.equals(backupsPath)) {
                        files.addAll(getAllFiles(file));
                    }
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Joins entries with ",\n", skipping empty and lone-newline entries, then cuts the trailing
     * separator: ["a","","b"] gives "a,\nb", an empty list gives ""; the length check keeps the
     * substring end from going negative.
     */
    public static String createStringFromArray(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (string.equals("\n") || string.equals("")) {
                continue;
            }
            builder.append(string).append(",\n");
        }
        return builder.length() < 2 ? builder.toString() : builder.toString().substring(0, builder.length() - 2);
    }

    /**
     * Wraps the text in brackets, so "" becomes "[]", which runnable treats as nothing to send.
     */
    public static String createJsonArray(String string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        stringBuilder.insert(0, "[");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Reads every line of the file; on an error it returns what was read before it.
     */
    public static List<String> readAllLines(File file) {
        ArrayList<String> strings = new ArrayList<>();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            String line;
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                strings.add(line);
            }

        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(BuildConfig.TAG, "", e);
                }
            }
        }
        return strings;
    }

    /**
     * Skips as many lines as mainMap records for this file name and returns the rest; a file
     * shorter than that count yields an empty list, and errors return the lines gathered so far.
     */
    public List<String> readLines(File file) {
        ArrayList<String> strings = new ArrayList<>();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            String line;
            reader = new BufferedReader(new InputStreamReader(in));
            // Skip the lines already read on earlier passes
            Integer numberOfReadedStrings = mainMap.get(file.getName());
            numberOfReadedStrings = numberOfReadedStrings == null ? 0 : numberOfReadedStrings;
            for (int x = 0; x < numberOfReadedStrings; x++) {
                reader.readLine();
            }
            while ((line = reader.readLine()) != null) {
                strings.add(line);
            }
        } catch (Exception e) {
            Log.d(BuildConfig.TAG, "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d(BuildConfig.TAG, "", e);
                }
            }
        }
        return strings;
    }

    @Override
    public void onStop() {
        isCurrentAnalyticsObjectIsStarted = false;
        handler.removeCallbacks(runnable);
        handler.getLooper().quitSafely();
        backupSender.onStop();
        Log.d(BuildConfig.TAG, "NUMBER_EVENTS_android = " + NUMBER);
        Log.d(BuildConfig.TAG, "NUMBER_REQ_android = " + NUMBER_REQ);
        Log.d(BuildConfig.TAG, "Analytics is stopped");
    }
}
