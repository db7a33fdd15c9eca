// Stand-in for com.ycbjie.webviewlib.InterWebListener, whose library is not served:
// the events the stand-in web view reports to its page.
package com.ycbjie.webviewlib;

public interface InterWebListener {

    void startProgress(int newProgress);

    void hindProgressBar();

    void showErrorView();
}
