// Stand-in for com.ycbjie.webviewlib.X5WebChromeClient, whose library is not served: reports
// progress to its listener and hands a chosen file back to the page that asked for one.
package com.ycbjie.webviewlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards load progress to the listener, below 100 as startProgress and from 100 up as
 * hindProgressBar, and holds the page's file callback until uploadMessageForAndroid5 answers and
 * clears it.
 */
public class X5WebChromeClient extends WebChromeClient {

    private InterWebListener webListener;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public void setWebListener(InterWebListener listener) {
        this.webListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (webListener == null) {
            return;
        }
        if (newProgress < 100) {
            webListener.startProgress(newProgress);
        } else {
            webListener.hindProgressBar();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        return true;
    }

    public void uploadMessageForAndroid5(Intent intent, int resultCode) {
        if (uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            results = new Uri[]{intent.getData()};
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
