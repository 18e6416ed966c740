/*
 * Runs as a Robolectric test to act out an app's start. It reads the build and project configs,
 * prints app and device details, and then runs one analytics session against the server named by
 * the am.url property. Two events are appended to a file in the session's directory, and real
 * sleeps alternate with main looper advances so the session's background and timed work can run
 * before onStop ends it.
 */
package com.am.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.am.amconfigsparser.BuildsParser;
import com.am.amconfigsparser.ProjectParser;
import com.am.amutils.info.AppInfo;
import com.am.amutils.info.DeviceInfo;
import com.am.analytics.Analytics;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an app's part on start: reads its configs, prints its info and sends a short analytics session
 * to the server of the am.url property. Run it with: mvn -B test -Dtest=Example -Dam.url=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BuildsParser builds = BuildsParser.getInstance(context);
        System.out.println("Build: bundle=" + builds.getBundle() + " innerID=" + builds.getInnerId() + " platform=" + builds.getPlatform()
                + " languages=" + builds.getLanguage() + " payment=" + builds.getPayment() + " type=" + builds.getBuildType());
        ProjectParser project = ProjectParser.getInstance(context);
        System.out.println("Project: languages=" + project.getAvailableLanguages() + " orientation=" + project.getOrientation()
                + " resolutions=" + project.getResolutions());
        System.out.println("App: " + AppInfo.getAppName(context) + " " + AppInfo.getPackageName(context)
                + " " + AppInfo.getVersionName(context) + " (" + AppInfo.getVersionCode(context) + ")");
        System.out.println("Device: locale=" + DeviceInfo.getDefaultLocale() + " os=" + DeviceInfo.getDeviceOsVersion()
                + " screen=" + DeviceInfo.getScreenWidth(context) + "x" + DeviceInfo.getScreenHeight(context));

        // The same layout the analytics tests use: the files directory plus am.
        String path = context.getFilesDir() + "/am";
        // am.url comes from the command line; when the property is not set, the URL argument is
        // null.
        Analytics analytics = new Analytics(context, path, builds.getInnerId(), System.getProperty("am.url"), "example-session");
        try (FileWriter writer = new FileWriter(new File(path, "game_events"), true)) {
            // Both events end with a newline; the analytics tests show that an unfinished line is
            // held back.
            writer.write("{\"event\":\"level_start\",\"level\":1}\n{\"event\":\"level_end\",\"level\":1,\"score\":420}\n");
        }
        // Two passes, each of one real second and then five fake seconds, so both background
        // threads and posted tasks get to progress.
        for (int pass = 0; pass < 2; pass++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // One more real second lets the last request finish before the session is stopped.
        Thread.sleep(1000);
        analytics.onStop();
        System.out.println("Analytics stopped");
    }
}
