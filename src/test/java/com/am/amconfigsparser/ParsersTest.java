/*
 * Checks, under Robolectric, that the two config parsers expose the values of the bundled assets.
 * BuildsParser is expected to read the first build of the builds asset, and ProjectParser the
 * project info. Each test gets its parser from getInstance with the application context, then
 * compares every getter against the literal values the asset holds, including the fallback for a
 * key the asset leaves out.
 */
package com.am.amconfigsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsParserReadsTheFirstBuildOfTheAsset() throws Exception {
        BuildsParser parser = BuildsParser.getInstance(context);

        assertEquals("com.am.testapp", parser.getBundle());
        assertEquals("am-1042", parser.getInnerId());
        assertEquals("android", parser.getPlatform());
        // The getter returns a list, so Arrays.asList checks both the languages and their order.
        assertEquals(Arrays.asList("en", "ru"), parser.getLanguage());
        assertEquals("paid", parser.getPayment());
        assertTrue(parser.isUnlock());
        assertEquals("release", parser.getBuildType());
        // the first build has no has_banner key
        assertFalse(parser.hasBanner());
    }

    @Test
    public void projectParserReadsTheProjectInfo() throws Exception {
        ProjectParser parser = ProjectParser.getInstance(context);

        // Three languages here against two in the build, so the project and build lists are read
        // independently.
        assertEquals(Arrays.asList("en", "ru", "de"), parser.getAvailableLanguages());
        assertEquals("center", parser.getHorizontalBannerPosition());
        assertEquals("bottom", parser.getVerticalBannerPosition());
        assertEquals("portrait", parser.getOrientation());
        assertEquals(Arrays.asList("480x800", "720x1280", "1080x1920"), parser.getResolutions());
        // the project has no banner_method key
        assertEquals("", parser.getBannerMethod());
    }
}
