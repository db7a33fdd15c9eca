// Stand-in for com.ycbjie.webviewlib.X5WebViewClient, whose library is not served: tells its
// listener when a page has loaded or failed.
package com.ycbjie.webviewlib;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class X5WebViewClient extends WebViewClient {

    private InterWebListener webListener;

    public void setWebListener(InterWebListener listener) {
        this.webListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webListener != null) {
            webListener.hindProgressBar();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (webListener != null && request.isForMainFrame()) {
            webListener.showErrorView();
        }
    }
}
