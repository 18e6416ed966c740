/*
 * Drives whole Analytics sessions against a local HttpServer that records each request's Cookie
 * header and body and answers with the current status. A session reads newline-separated JSON
 * events from files under the am directory and posts them as JSON arrays. It also adds its own
 * app_install, app_info, device_info and geo_info events. Failed batches go to a backup directory
 * with a hashed name and are resent by later sessions. The helpers advance Robolectric's main
 * looper and clock in five-second steps, so timed sends happen without real waiting, and tearDown
 * stops every session a test started.
 */
package com.am.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.am.analytics.utils.HashHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root directory passed to each session; the game's event file sits in a subdirectory under
     * it.
     */
    private final File path = new File(context.getFilesDir(), "am");
    private final File ownEvents = new File(path, "game/events");
    /**
     * Filled by the server's thread and drained by the test's thread, so it is a thread-safe
     * queue; each entry holds the Cookie header, then the body.
     */
    private final LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    private final List<Analytics> sessions = new ArrayList<>();
    /**
     * Volatile because the server thread reads it while the test thread changes it.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int answer = status; // chosen before the test sees the request and may change status
            requests.add(new String[]{exchange.getRequestHeaders().getFirst("Cookie"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        // A fixed Android ID makes the uid cookie and the uniq_id field predictable.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Creates the game directory so append can open the event file.
        ownEvents.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        // Stops every session started through start, so none outlives its test, even when the test
        // already stopped it.
        for (Analytics analytics : sessions) {
            analytics.onStop();
        }
        server.stop(0);
    }

    private Analytics start(String sessionId) {
        // Each session posts to this test's server, with the inner id fixed to am-1042.
        Analytics analytics = new Analytics(context, path.getPath(), "am-1042", "http://127.0.0.1:" + server.getAddress().getPort() + "/", sessionId);
        sessions.add(analytics);
        return analytics;
    }

    private void append(String text) throws IOException {
        // Opens in append mode, as the game would; the text need not end with a newline.
        try (FileWriter writer = new FileWriter(ownEvents, true)) {
            writer.write(text);
        }
    }

    /** Runs the main looper and the clock until the server gets a request; null when none comes */
    private String[] nextRequest() throws InterruptedException {
        // Up to 15 rounds, each moving the fake clock 5 seconds (75 seconds in all) and waiting
        // 300 ms of real time for the server thread; null means no request came in that span.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            String[] request = requests.poll(300, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    /** The events of every request until one holds the named event */
    private List<JSONObject> eventsUntil(String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Keeps reading requests until the named event appears; if requests stop, nextRequest
        // gives null and the indexing throws, failing the test.
        while (names(events).indexOf(eventName) < 0) {
            JSONArray batch = new JSONArray(nextRequest()[1]);
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        }
        return events;
    }

    private static List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            names.add(event.optString("event"));
        }
        return names;
    }

    private static JSONObject find(List<JSONObject> events, String eventName) {
        // indexOf gives -1 for an absent name, so get throws rather than returning null.
        return events.get(names(events).indexOf(eventName));
    }

    @Test
    public void sessionSendsTheNewLinesOfEveryEventFile() throws Exception {
        append("{\"event\":\"level_start\",\"level\":1}\n{\"event\":\"level_end\",\"level\":1}\n");
        start("session-1");

        String[] first = nextRequest();
        // The cookie carries the session id and the Android ID in this exact form.
        assertEquals("sid=session-1; uid=android-1;", first[0]);
        // The first request goes back in the queue so eventsUntil parses its events too.
        requests.add(first);
        List<JSONObject> events = eventsUntil("device_info");
        List<String> names = names(events);
        assertTrue(names.contains("level_start") && names.contains("level_end"));
        // The same index from both ends means app_install occurs at most once; the next check
        // makes sure it occurs.
        assertEquals(names.indexOf("app_install"), names.lastIndexOf("app_install"));
        assertTrue(names.contains("app_install"));
        assertEquals("am-1042", find(events, "app_info").getString("inner_id"));
        assertEquals("com.am.testapp", find(events, "app_info").getJSONObject("data").getString("package"));
        assertEquals("am-1042", find(events, "device_info").getString("inner_id"));
        assertEquals("android-1", find(events, "device_info").getJSONObject("data").getString("uniq_id"));

        // a line still being written waits for the next pass
        append("{\"event\":\"coins\",\"value\":5}\n{\"event\":\"sh");
        // Only the finished line is sent; the partial line, lacking its newline, stays behind.
        assertEquals("[{\"event\":\"coins\",\"value\":5}]", nextRequest()[1]);
        append("op\"}\n");
        // Once the newline arrives, the rest of the line joins the earlier part and is sent as one
        // event.
        assertEquals("[{\"event\":\"shop\"}]", nextRequest()[1]);
    }

    @Test
    public void failedEventsAreBackedUpAndResentByLaterSessions() throws Exception {
        // Every request fails from here until status is reset.
        status = 500;
        append("{\"event\":\"level_start\",\"level\":1}\n");
        Analytics first = start("session-1");
        JSONArray failed = new JSONArray(nextRequest()[1]);
        // The backup directory is named by the MD5 of "backups", and each session's file is named
        // by its session id.
        File backups = new File(path, HashHelper.MD5("backups"));
        File backup = new File(backups, "session-1");
        // Backups are written on another thread, so this waits up to five seconds for every line
        // of the failed batch.
        for (int i = 0; i < 50 && Analytics.readAllLines(backup).size() < failed.length(); i++) {
            Thread.sleep(100);
        }
        // Joining the backup lines and wrapping them back into an array must give exactly the
        // batch the server saw.
        assertEquals(failed.toString(), new JSONArray(Analytics.createJsonArray(
                Analytics.createStringFromArray(Analytics.readAllLines(backup)))).toString());
        first.onStop();
        // Drops requests from the first session so the next two reads belong to session-2.
        requests.clear();

        // the next session's own batch and its backup resend fail too: both wait
        start("session-2");
        // Two requests, session-2's own batch and the resend of session-1's backup, both get 500,
        // so the backup file must remain.
        nextRequest();
        nextRequest();
        assertTrue(backup.exists());

        status = 200;
        boolean resent = false;
        // Up to 30 reads, until the failed batch has been seen again and the backup directory is
        // empty, since the delete can trail the request.
        for (int i = 0; i < 30 && !(resent && backups.list().length == 0); i++) {
            String[] request = nextRequest();
            // Both sides pass through JSONArray, so the texts compare in the same normalized form.
            resent |= request != null && new JSONArray(request[1]).toString().equals(failed.toString());
        }
        assertTrue(resent);
        assertEquals(0, backups.list().length);
    }

    @Test
    public void atMostFiftyBackupsAreKept() throws Exception {
        File backups = new File(path, HashHelper.MD5("backups"));
        backups.mkdirs();
        // Fills the directory with 50 backups before the session starts.
        for (int i = 0; i < 50; i++) {
            try (FileWriter writer = new FileWriter(new File(backups, "old-" + i))) {
                writer.write("{\"event\":\"old\",\"n\":" + i + "}\n");
            }
        }
        start("session-1");
        // After start the directory is expected to hold one fewer backup than the 50 written.
        assertEquals(49, backups.list().length);
    }

    @Test
    public void stoppedSessionSendsNothingMore() throws Exception {
        // Snapshot, so only threads created after it are taken as the session's.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        Analytics analytics = start("session-1");
        assertTrue(nextRequest() != null);
        Thread.sleep(500); // the answer reaches the session before the app stops it
        analytics.onStop();
        // onStop is expected to clear the started flag at once.
        assertFalse(analytics.isCurrentAnalyticsObjectStarted());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A new thread named HandlerThread is taken as the session's worker and must end
            // within five seconds.
            if (thread.getName().equals("HandlerThread") && !threadsBefore.contains(thread)) {
                thread.join(5000);
                assertFalse("the session's thread ends", thread.isAlive());
            }
        }
        requests.clear();

        // An event written after stop: two minutes of fake clock must pass with no request.
        append("{\"event\":\"late\"}\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void geoInfoEventCarriesTheNetworkLocation() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(50.4501);
        location.setLongitude(30.5234);
        location.setAccuracy(25);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider's last known location is what the geo_info event is expected to
        // report.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        start("session-1");

        JSONObject geo = find(eventsUntil("geo_info"), "geo_info");
        assertEquals("am-1042", geo.getString("inner_id"));
        // Location fields sit under data, while inner_id is at the top level, as in the other
        // events.
        assertEquals(50.4501, geo.getJSONObject("data").getDouble("latitude"), 0);
        assertEquals(30.5234, geo.getJSONObject("data").getDouble("longitude"), 0);
        assertEquals(25, geo.getJSONObject("data").getDouble("accuracy"), 0);
    }

    @Test
    public void noGeoInfoEventWhenTheNetworkProviderIsDisabled() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start("session-1");

        // Waiting for device_info gives the session time to send its other start-up events, and
        // geo_info must not be among them.
        List<String> names = names(eventsUntil("device_info"));
        assertTrue(names.contains("app_info"));
        assertFalse(names.contains("geo_info"));
    }

    @Test
    public void infoJsonDescribesTheDeviceAndTheApp() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        // getJSON delivers through the main looper: nothing arrives until idle runs the posted
        // task.
        new DeviceInfo(context).getJSON(results::add);
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject device = results.get(0);
        assertEquals("android-1", device.getString("uniq_id"));
        assertEquals("Android", device.getString("os"));
        assertFalse(device.getString("user_agent").isEmpty());

        // French landscape shows getJSONInfo keeps the English name and leaves the configuration
        // as set.
        RuntimeEnvironment.setQualifiers("fr-land");
        AppInfo appInfo = new AppInfo(context);
        // The callback is expected to receive the same object getJSONInfo returns, checked as
        // results.get(1).
        appInfo.setCallback(results::add);
        JSONObject app = appInfo.getJSONInfo();
        assertEquals(app, results.get(1));
        assertEquals("AM Test App", app.getString("app_name"));
        assertEquals("com.am.testapp", app.getString("package"));
        assertEquals("1.4.2", app.getString("version"));
        assertEquals("fr", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, context.getResources().getConfiguration().orientation);

        // a label written in the manifest as plain text
        ApplicationInfo applicationInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // With labelRes 0 there is no label resource, so the name must come from
        // nonLocalizedLabel.
        applicationInfo.labelRes = 0;
        applicationInfo.nonLocalizedLabel = "AM Plain Label";
        // A new AppInfo is built after the change so the label is read again.
        AppInfo plainLabel = new AppInfo(context);
        assertEquals("AM Plain Label", plainLabel.getAppName());
        assertEquals("1.4.2", plainLabel.getVersionName());
        assertEquals(7, plainLabel.getVersionCode());
    }
}
