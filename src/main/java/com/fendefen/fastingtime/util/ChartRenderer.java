package com.fendefen.fastingtime.util;

import android.content.Context;
import android.webkit.WebView;

import com.fendefen.fastingtime.model.ChartData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Draws ChartData as a bar chart: the page chart.html shipped in the app's assets, with the data
 * written into its script. Nothing is fetched.
 */
public class ChartRenderer {
    private final Context context;

    public ChartRenderer(Context context) {
        this.context = context;
    }

    public void render(WebView webView, ChartData data) {
        String page;
        try (InputStream in = context.getAssets().open("chart.html")) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        page = page.replace("/*labels*/[]", new JSONArray(data.labels).toString())
                .replace("/*values*/[]", new JSONArray(data.values).toString())
                .replace("/*color*/''", JSONObject.quote(data.color));
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
    }
}
