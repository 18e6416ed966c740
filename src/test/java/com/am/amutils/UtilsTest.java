/*
 * Tests AssetsUtils reading bundled assets as text or as a stream, and UrlHelper. For UrlHelper it
 * checks getFinalUrl following HTTP redirects against a local server, and the checks and
 * conversions for web and store links. The redirect test runs a JDK HttpServer on a free port and
 * stops it in a finally block, so the server goes away even when an assertion fails.
 */
package com.am.amutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void assetsAreReadWholeAndMissingOnesGiveEmptyText() throws Exception {
        assertTrue(AssetsUtils.getAllFileData(context, "am_project.txt").startsWith("{\"project_info\":{ \"available_languages\""));
        // A missing asset is expected to give empty text, not an exception.
        assertEquals("", AssetsUtils.getAllFileData(context, "missing.txt"));
        try (InputStream in = AssetsUtils.getFileInputStream(context, "am_builds.txt")) {
            // Only the first byte is checked; try-with-resources closes the stream the helper
            // opened.
            assertEquals('{', in.read());
        }
    }

    @Test
    public void finalUrlFollowsEveryRedirect() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress for
        // each URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String requested = exchange.getRequestURI().getPath();
            if (requested.equals("/start")) {
                // The chain is /start to an absolute /middle, then to a relative /end, so
                // getFinalUrl must resolve a relative Location against the current URL.
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/middle");
            } else if (requested.equals("/middle")) {
                exchange.getResponseHeaders().add("Location", "/end"); // relative
            }
            // A length of -1 sends headers with no body; /nowhere gets a 302 with no Location, and
            // getFinalUrl is expected to stop there and return that URL.
            exchange.sendResponseHeaders(requested.equals("/end") ? 200 : 302, -1); // "/nowhere" has no Location
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(base + "/end", UrlHelper.getFinalUrl(base + "/start"));
            assertEquals(base + "/nowhere", UrlHelper.getFinalUrl(base + "/nowhere"));
        } finally {
            server.stop(0);
        }
        // Text that is not a URL is expected to come back unchanged.
        assertEquals("not a url", UrlHelper.getFinalUrl("not a url"));
    }

    @Test
    public void storeUrlsAreRecognisedAndConverted() {
        assertTrue(UrlHelper.isWebUrl("https://example.com/page"));
        assertFalse(UrlHelper.isWebUrl("market://details?id=com.am.testapp"));
        assertTrue(UrlHelper.isMarketUrl("market://details?id=com.am.testapp"));
        assertTrue(UrlHelper.isMarketUrl("https://play.google.com/store/apps/details?id=com.am.testapp"));
        assertFalse(UrlHelper.isMarketUrl("https://example.com/page"));

        // parseUrl is expected to return a pair with the market form first and the web form
        // second; the web form built from a market link uses http. A URL outside the store gives
        // null.
        assertArrayEquals(new String[]{"market://details?id=com.am.testapp", "https://play.google.com/store/apps/details?id=com.am.testapp"},
                UrlHelper.GooglePlay.parseUrl("https://play.google.com/store/apps/details?id=com.am.testapp"));
        assertArrayEquals(new String[]{"market://search?q=am", "http://play.google.com/store/search?q=am"},
                UrlHelper.GooglePlay.parseUrl("market://search?q=am"));
        assertNull(UrlHelper.GooglePlay.parseUrl("https://example.com/page"));
    }
}
