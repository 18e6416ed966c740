/*
 * Loads the am_builds.txt asset once per process into a JSON object and exposes typed reads of the
 * first entry of its build_params array. getInstance creates the single instance lazily under
 * double-checked locking. The constructor reads the whole asset through readFromInputStream,
 * parses it, and keeps both the full document and that first entry. Each getter reads one key from
 * the entry. If the value is missing or of the wrong type, the getter logs the error and returns
 * an empty string, false, or a possibly partial list instead of throwing.
 */
package com.am.amconfigsparser;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildsParser {

    static final String BUILD_PARAMS = "build_params";
    static final String BUNDLE = "bundle";
    static final String INNER_ID = "innerID";
    static final String PLATFORM = "platform";
    static final String LANGUAGE = "language";
    static final String PAYMENT = "payment";
    static final String UNLOCK = "unlock";
    static final String HAS_BANNER = "has_banner";
    static final String BUILD_TYPE = "build_type";

    static final String TAG = "$AMLOG$-parsers";
    static final String FILE_NAME = "am_builds.txt";

    private final JSONObject buildParamsJsonObject;
    private final JSONObject mainJsonObject;

    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully constructed
     * parser.
     */
    private static volatile BuildsParser instance;

    /**
     * The context is used only by the call that creates the instance; if construction throws,
     * instance stays null and the next call tries again.
     */
    public static BuildsParser getInstance(final Context context) throws IOException, JSONException {
        if(instance == null) {
            synchronized (BuildsParser.class) {
                if(instance == null) {
                    instance = new BuildsParser(context);
                }
            }
        }
        return instance;
    }

    private BuildsParser(final Context context) throws IOException, JSONException {
        Log.d(TAG, "init");
        InputStream jsonInputStream = context.getAssets().open(FILE_NAME);
        String content = readFromInputStream(jsonInputStream);
        mainJsonObject = new JSONObject(content);
        // Only element 0 of build_params is kept; an absent key or an empty array throws here,
        // which makes getInstance fail.
        buildParamsJsonObject = mainJsonObject.getJSONArray(BUILD_PARAMS).getJSONObject(0);
    }

    public String getBundle() {
        String bundle = "";
        try {
            bundle = buildParamsJsonObject.getString(BUNDLE);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return bundle;
    }

    public String getInnerId() {
        String innerId = "";
        try {
            innerId = buildParamsJsonObject.getString(INNER_ID);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return innerId;
    }

    public String getPlatform() {
        String platform = "";
        try {
            platform = buildParamsJsonObject.getString(PLATFORM);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return platform;
    }

    public List<String> getLanguage() {
        List<String> languages = new ArrayList<String>();
        try {
            JSONArray jsonArray = buildParamsJsonObject.getJSONArray(LANGUAGE);
            // If an element can't be read as a string, the loop stops and the languages added so
            // far are returned.
            for(int i = 0; i < jsonArray.length(); i++) {
                languages.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return languages;
    }

    public String getPayment() {
        String payment = "";
        try {
            payment = buildParamsJsonObject.getString(PAYMENT);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return payment;
    }

    public boolean isUnlock() {
        boolean unlock = false;
        try {
            unlock = buildParamsJsonObject.getBoolean(UNLOCK);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return unlock;
    }

    public boolean hasBanner() {
        boolean hasBanner = false;
        try {
            hasBanner = buildParamsJsonObject.getBoolean(HAS_BANNER);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return hasBanner;
    }

    public String getBuildType() {
        String buildType = "";
        try {
            buildType = buildParamsJsonObject.getString(BUILD_TYPE);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return buildType;
    }

    @Override
    public String toString() {
        // Serializes the whole parsed file, not just the build entry the getters read.
        return mainJsonObject.toString();
    }

    protected static String readFromInputStream(InputStream inputStream) throws IOException {

        // A null stream yields an empty string, which the JSONObject constructor then rejects with
        // a JSONException.
        if(inputStream == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            // readLine strips line terminators, so the lines are concatenated with no separator;
            // bytes are decoded with the platform default charset.
            for(String tmp = null; (tmp = br.readLine()) != null; sb.append(tmp));
        }
        finally {
            // Both the stream and the reader are closed even when reading throws, and the
            // IOException still propagates to the caller.
            inputStream.close();
            if(br != null)
                br.close();
        }

        return sb.toString();
    }

}
