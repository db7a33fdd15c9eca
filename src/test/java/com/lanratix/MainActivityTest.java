/*
 * Robolectric tests of the start screen, run against SiteTest's local server. Each test puts
 * canned responses for the version-check and search URLs in pages, starts MainActivity and drives
 * it through keys, buttons and dialog actions. await then idles the main looper until the app's
 * background work shows up in views, toasts or dialogs. The checks cover the permission request,
 * the update dialog and its two buttons, the posted search form and parsed rows, the empty-box
 * toast, the sticky ListBeans sent when a row is tapped, and the popup window.
 */
package com.lanratix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanratix.beans.ListBeans;
import com.lanratix.dialog.ProgressWheel;

import okhttp3.mockwebserver.MockResponse;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SiteTest {

    /**
     * Keys in pages must equal the absolute URL in the app's request line, because SiteTest's
     * dispatcher looks responses up by that string; a URL with no page gets a 404.
     */
    private static final String VERSION = "http://version.example/api";
    private static final String SEARCH = "http://www.zuidazy2.net/index.php?m=vod-search";
    /**
     * Two rows in the markup the tests expect the app to parse: link and name from the xing_vb4
     * anchor, type from xing_vb5 and date from xing_vb6, which the list later shows with a 最近更新：
     * prefix.
     */
    private static final String RESULTS = "<ul>"
            + "<li><span class=\"tt\"></span><span class=\"xing_vb4\"><a href=\"/?m=vod-detail-id-1.html\">Alpha</a></span>"
            + "<span class=\"xing_vb5\">Drama</span><span class=\"xing_vb6\">2026-12-01</span></li>"
            + "<li><span class=\"tt\"></span><span class=\"xing_vb4\"><a href=\"/?m=vod-detail-id-2.html\">Beta</a></span>"
            + "<span class=\"xing_vb5\">Comedy</span><span class=\"xing_vb6\">2026-12-02</span></li></ul>";

    @Test
    public void startShowsSearchBoxAndEmptyListAndAsksForStorage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        EditText search = activity.findViewById(R.id.search);
        ListView list = activity.findViewById(R.id.movieslistview);
        assertEquals("", search.getText().toString());
        assertEquals(0, list.getCount());
        // assertArrayEquals compares element by element, so the request must name write, read and
        // internet in exactly this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No version page is served here, so the check gets a 404, and the test expects that to
        // end in the no-update toast.
        await(() -> ShadowToast.showedToast("暂无更新"));
        // Once the check is done, no worker thread may still be running a looper.
        assertFalse(workerLooperLeft());
    }

    private MainActivity startWithNewerVersion() throws Exception {
        // The tests treat a body of 2 as a newer version; sameVersionToastsNoUpdate serves 1 and
        // expects no dialog.
        pages.put(VERSION, new MockResponse().setBody("2"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The check runs off the main thread, so the dialog appears only after await has idled the
        // looper a few times.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return activity;
    }

    private static MaterialDialog updateDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(DialogAction which) {
        updateDialog().getActionButton(which).performClick();
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        startWithNewerVersion();
        MaterialDialog dialog = updateDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Tips：版本更新", dialog.getTitleView().getText().toString());
        // POSITIVE carries the refusing label and NEGATIVE the accepting one; the two click tests
        // below depend on that mapping.
        assertEquals("我就不", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("好的", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        assertFalse(ShadowToast.showedToast("暂无更新"));
    }

    @Test
    public void sameVersionToastsNoUpdate() throws Exception {
        pages.put(VERSION, new MockResponse().setBody("1"));
        Robolectric.setupActivity(MainActivity.class);

        await(() -> ShadowToast.showedToast("暂无更新"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionReplyThatIsNoNumberToastsNoUpdate() throws Exception {
        // A body that is not a number must give the same toast as an equal version, not a crash.
        pages.put(VERSION, new MockResponse().setBody("<html>error</html>"));
        Robolectric.setupActivity(MainActivity.class);

        await(() -> ShadowToast.showedToast("暂无更新"));
    }

    @Test
    public void refusingTheUpdateClosesTheApp() throws Exception {
        MainActivity activity = startWithNewerVersion();

        click(DialogAction.POSITIVE);

        assertTrue(activity.isFinishing());
        // Refusing finishes the activity at once, without the five-second notice.
        assertFalse(ShadowToast.showedToast("请前往站点获取最新版本，应用将在五秒后退出"));
    }

    @Test
    public void acceptingTheUpdateOpensTheDownloadPageAndClosesLater() throws Exception {
        MainActivity activity = startWithNewerVersion();

        click(DialogAction.NEGATIVE);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.site.example/download/", view.getDataString());
        assertTrue(ShadowToast.showedToast("请前往站点获取最新版本，应用将在五秒后退出"));
        // Sleeping 4 s and finding the activity not yet finishing, then awaiting finishing for up
        // to 10 s, brackets the delayed close that the toast announces.
        Thread.sleep(4000);
        assertFalse(activity.isFinishing());
        await(activity::isFinishing);
    }

    private MainActivity searchFor(String title) throws Exception {
        pages.put(SEARCH, new MockResponse().setBody(RESULTS));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        enter(activity, title);
        ListView list = activity.findViewById(R.id.movieslistview);
        await(() -> list.getCount() == 2);
        return activity;
    }

    private static void enter(MainActivity activity, String title) {
        EditText search = activity.findViewById(R.id.search);
        search.setText(title);
        // Only the ACTION_DOWN of Enter is sent; the tests expect that alone to start a search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterSearchesTheSiteAndListsTheResults() throws Exception {
        MainActivity activity = searchFor("Alpha beta");

        // The form is URL-encoded, so the space in "Alpha beta" is sent as +.
        assertEquals("wd=Alpha+beta&submit=search", requests.get(SEARCH).getBody().readUtf8());
        ListView list = activity.findViewById(R.id.movieslistview);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Comedy", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("最近更新：2026-12-02", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // The search box is expected to be cleared once the search is submitted.
        assertEquals("", ((EditText) activity.findViewById(R.id.search)).getText().toString());
        // The loading dialog is the latest one shown; it must hold a ProgressWheel and be
        // dismissed once the list is filled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.findViewById(R.id.progressBar_dialog) instanceof ProgressWheel);
        assertFalse(loading.isShowing());
        assertFalse(workerLooperLeft());

        // A second search changes the shown list only on the main thread.
        pages.put(SEARCH, new MockResponse().setBody(RESULTS.substring(0, RESULTS.indexOf("<li>", 5)) + "</ul>"));
        // Searching from index 5 skips the first <li> at index 4, right after "<ul>", so the cut
        // keeps only the Alpha row before the closing </ul> is appended.
        enter(activity, "Alpha");
        // The sleep gives the worker time to fetch, but since the main looper is not idled the
        // adapter must still report 2; only await's idling lets the count drop to 1.
        Thread.sleep(500);
        assertEquals(2, list.getAdapter().getCount());
        await(() -> list.getCount() == 1);
    }

    @Test
    public void searchButtonWithEmptyBoxOnlyToasts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        button(activity.getWindow(), "搜索").performClick();

        assertTrue(ShadowToast.showedToast("输入不得为空"));
        assertNull(ShadowDialog.getLatestDialog());
        // The short wait lets any request that was started reach the server before the test checks
        // that no search arrived.
        Thread.sleep(200);
        assertFalse(requests.containsKey(SEARCH));
    }

    @Test
    public void tappingAResultPostsItAndOpensTheTitlePage() throws Exception {
        MainActivity activity = searchFor("Alpha");
        ListView list = activity.findViewById(R.id.movieslistview);

        // The view passed in is freshly built for position 0, which is the Alpha row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Sticky, so the title page can read the row after it starts; SiteTest.stopSite removes
        // sticky events between tests.
        ListBeans posted = EventBus.getDefault().getStickyEvent(ListBeans.class);
        assertEquals("/?m=vod-detail-id-1.html", posted.getUrl());
        assertEquals("Alpha", posted.getName());
        assertEquals("Drama", posted.getType());
        assertEquals("最近更新：2026-12-01", posted.getTime());
        assertEquals(ResultMoviesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showPopupwindowShowsThePopupLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.showPopupwindow();

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is a TextView that shows the app name.
        assertEquals(activity.getString(R.string.app_name), ((TextView) popup.getContentView()).getText().toString());
    }
}
