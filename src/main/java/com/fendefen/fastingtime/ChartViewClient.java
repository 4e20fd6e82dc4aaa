package com.fendefen.fastingtime;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the chart page in its view: links are not followed. */
public class ChartViewClient extends WebViewClient {
    public ChartViewClient(ReviewActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
