package com.fendefen.fastingtime;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** Sends the chart page's console output to the log. */
public class ChartChromeClient extends WebChromeClient {
    public ChartChromeClient(ReviewActivity activity) {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("ReviewActivity", message.message());
        return true;
    }
}
