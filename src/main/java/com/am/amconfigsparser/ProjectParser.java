/*
 * Loads the am_project.txt asset once into a JSON object and exposes typed reads of its
 * project_info object. The singleton is created lazily through double-checked locking, as in
 * BuildsParser. The asset text is read with BuildsParser.readFromInputStream, so line breaks are
 * dropped the same way. Getters never throw: a missing or mistyped key is logged and an empty
 * string or list comes back.
 */
package com.am.amconfigsparser;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectParser {
    static final String PROJECT_INFO = "project_info";
    static final String AVAILABLE_LANGUAGES = "available_languages";
    static final String BANNER_POSITION = "banner_position";
    static final String ORIENTATION = "orientation";
    static final String BANNER_METHOD = "banner_method";
    static final String RESOLUTIONS = "resolutions";

    static final String TAG = "$AMLOG$-parsers";
    static final String FILE_NAME = "am_project.txt";

    private final JSONObject mainJsonObject;
    private final JSONObject projectInfoJsonObject;

    /**
     * Volatile for the unlocked first check in getInstance.
     */
    private static volatile ProjectParser instance;

    private ProjectParser(final Context context) throws IOException, JSONException {
        Log.d(TAG,"ProjectParser init");
        InputStream jsonInputStream = context.getAssets().open(FILE_NAME);
        String content = BuildsParser.readFromInputStream(jsonInputStream);
        mainJsonObject = new JSONObject(content);
        // Unlike build_params, project_info must be a JSON object; if it is missing or of another
        // type the constructor throws and no instance is stored.
        projectInfoJsonObject =  mainJsonObject.getJSONObject(PROJECT_INFO);
    }

    /**
     * Only the context of the first successful call matters; later calls return the cached parser
     * whatever context is passed.
     */
    public static ProjectParser getInstance(final Context context) throws IOException, JSONException {
        if(instance == null) {
            synchronized (ProjectParser.class) {
                if(instance == null) {
                    instance = new ProjectParser(context);
                }
            }
        }
        return instance;
    }


    public List<String> getAvailableLanguages() {
        List<String> languages = new ArrayList<String>();
        try {
            JSONArray jsonArray = projectInfoJsonObject.getJSONArray(AVAILABLE_LANGUAGES);
            // An element that can't be read as a string ends the loop early, returning the prefix
            // read so far.
            for(int i = 0; i < jsonArray.length(); i++) {
                languages.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return languages;
    }

    /**
     * @return empty string on error, otherwise the "x" value of the banner position
     */
    public String getHorizontalBannerPosition() {
        String horizontal = "";
        try {
            // banner_position must be an object holding x and y; a missing object and a missing x
            // both land in the catch.
            horizontal = projectInfoJsonObject.getJSONObject(BANNER_POSITION).getString("x");
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return horizontal;
    }


    /**
     * @return empty string on error, otherwise the "y" value of the banner position
     */
    public String getVerticalBannerPosition() {
        String vertical = "";
        try {
            // banner_position is looked up again on each call; nothing is cached between the two
            // position getters.
            vertical = projectInfoJsonObject.getJSONObject(BANNER_POSITION).getString("y");
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return vertical;
    }


    public String getOrientation() {
        String orientation = "";
        try {
            orientation = projectInfoJsonObject.getString(ORIENTATION);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return orientation;
    }


    public String getBannerMethod() {
        String method = "";
        try {
            method = projectInfoJsonObject.getString(BANNER_METHOD);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return method;
    }

    public List<String> getResolutions() {
        List<String> resolutions = new ArrayList<String>();
        try {
            JSONArray jsonArray = projectInfoJsonObject.getJSONArray(RESOLUTIONS);
            // A bad element gives the same partial result as in getAvailableLanguages.
            for(int i = 0; i < jsonArray.length(); i++) {
                resolutions.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return resolutions;
    }

    @Override
    public String toString() {
        return mainJsonObject.toString();
    }

}
