/*
 * Static helpers shared across the app: rewriting server URLs, capturing view geometry and
 * deriving scale and translation deltas from two such captures, orientation and action bar checks,
 * a connectivity check, JSON validation, and reading text from an asset or an HTTP GET.
 * getStringFromServer and MyApplication's Volley queue both pass URLs through serverUrl, so one
 * system property redirects every request. Both readers go through readAll, which decodes UTF-8
 * and always closes the stream.
 */
package org.cynorix.appertizers.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTools {

    /**
     * System property that, when set to a base URL such as http://127.0.0.1:8089, sends the app's
     * server requests there, keeping their path and query. Unset, the URLs stay as written.
     */
    public static final String SERVER_SETTING = "appertizers.server";

    public static String serverUrl(String url) {
        // Read on every call, so setting or clearing the property affects the very next request.
        String base = System.getProperty(SERVER_SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * On-screen location and size of the view, under the keys "view_x", "view_y", "view_w" and
     * "view_h".
     */
    public static Bundle captureViewLocation(View view) {
        int[] location = new int[2];
        // Fills the array with the view's x then y in screen coordinates.
        view.getLocationOnScreen(location);
        Bundle bundle = new Bundle();
        bundle.putInt("view_x", location[0]);
        bundle.putInt("view_y", location[1]);
        bundle.putInt("view_w", view.getWidth());
        bundle.putInt("view_h", view.getHeight());
        return bundle;
    }

    public static float scaleDelta(Bundle startValues, Bundle endValues, String propertyName) {
        // Start over end, e.g. widths 100 and 400 give 0.25; an end value of zero gives float
        // Infinity, or NaN when both are zero.
        return (float) startValues.getInt(propertyName) / endValues.getInt(propertyName);
    }

    public static int translationDelta(Bundle startValues, Bundle endValues, String propertyName) {
        // Start minus end, e.g. 50 and 200 give -150.
        return startValues.getInt(propertyName) - endValues.getInt(propertyName);
    }

    public static boolean isPotrait(Context context) {
        // Landscape or an undefined orientation both return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // When the theme does not define the attribute, the method falls through to 0.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            // Converts the attribute's dimension into whole pixels for the current display
            // metrics.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The text of an asset file, or "" when it can't be read.
     */
    public static String loadJsonStringFromAssetFile(String fileName) {
        try {
            // Relies on MyApplication.getInstance() being set, which happens in the application's
            // onCreate.
            return readAll(MyApplication.getInstance().getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            // Callers cannot tell a missing file from an empty one; an empty result also fails
            // isJSONValid.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True for a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String test) {
        try {
            // An object is tried first and an array only when that fails; bare strings or numbers
            // fail both.
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The body of a GET to the URL; an HTTP error status throws.
     */
    public static String getStringFromServer(String url) throws IOException {
        // The URL is rewritten before opening, so the system property applies here as well as to
        // Volley.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        // Connect and read each have their own 15-second limit; exceeding either throws
        // SocketTimeoutException, an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            return readAll(connection.getInputStream());
        } finally {
            // Runs after readAll has closed the stream, whether reading succeeded or threw.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded as UTF-8 whatever charset the source declares.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream on failure too, so callers never need to close it.
            in.close();
        }
    }
}
