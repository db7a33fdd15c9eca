/*
 * Robolectric tests of the title page. Each opens ResultMoviesActivity the way the list screen
 * does, with a sticky ListBeans row already on the EventBus, serves the canned detail HTML through
 * SiteTest's proxy server, and waits on the main looper for the parsed title, intro, poster
 * request and two rows of episode buttons. Later tests click episode buttons and read the URL the
 * web view loaded last, drive the line-switch dialog, and step through the lifecycle to check the
 * web view settings, the file chooser result, the back key and EventBus unregistering.
 */
package com.lanratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanratix.beans.ListBeans;
import com.lanratix.view.HorizontalListView;
import com.ycbjie.webviewlib.X5WebView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultMoviesActivityTest extends SiteTest {

    /**
     * The row URL set in open, joined to the site host, is the request line the server sees, so
     * the page must be stored under this full URL.
     */
    private static final String PAGE = "http://zuidazy2.net/?m=vod-detail-id-1.html";
    /**
     * Longer than 60 characters, so the page is expected to show the first 60 followed by "...".
     */
    private static final String INTRO = "An intro that is longer than sixty characters, so the page shows only its start.";
    /**
     * The h2 and span give the title "Alpha--HD". Line one (play_1) holds two bare ids that are
     * played through a prefix API, and line two (play_2) holds three full m3u8 URLs that are
     * played unchanged.
     */
    private static final String DETAILS = "<div class=\"vodh\"><h2>Alpha</h2><span>HD</span><label>9.1</label></div>"
            + "<img class=\"lazy\" src=\"http://img.example/alpha.jpg\"><span class=\"more\">" + INTRO + "</span>"
            + "<div id=\"play_1\"><ul><li><input value=\"a1\"></li><li><input value=\"a2\"></li></ul></div>"
            + "<div id=\"play_2\"><ul><li><input value=\"http://v.example/b1.m3u8\"></li>"
            + "<li><input value=\"http://v.example/b2.m3u8\"></li><li><input value=\"http://v.example/b3.m3u8\"></li></ul></div>";

    /** Starts the title page as MainActivity does: the tapped row posted as a sticky ListBeans first. */
    private ActivityController<ResultMoviesActivity> open(MockResponse page) {
        pages.put(PAGE, page);
        ListBeans row = new ListBeans();
        row.setUrl("/?m=vod-detail-id-1.html");
        row.setName("Alpha");
        // Posted before the build so that onCreate finds the row already waiting.
        EventBus.getDefault().postSticky(row);
        // setup runs create, start and resume, so the page fetch has started when this returns.
        return Robolectric.buildActivity(ResultMoviesActivity.class).setup();
    }

    private ResultMoviesActivity openLoaded() throws Exception {
        ResultMoviesActivity activity = open(new MockResponse().setBody(DETAILS)).get();
        HorizontalListView line2 = activity.findViewById(R.id.hlv2);
        // Three children in line two means the details have been parsed and both lines have been
        // built.
        await(() -> line2.getChildCount() == 3);
        return activity;
    }

    private static String played(ResultMoviesActivity activity) {
        // The last URL the web view was asked to load, read from its shadow; the episode tests
        // treat this as the one being played.
        return shadowOf((X5WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void titlePageShowsTheNameThenTheParsedDetailsAndBothLines() throws Exception {
        // Glide joins a new load to an unfinished one of the same URL that an earlier test left
        // behind, so this page's poster has a URL of its own.
        ActivityController<ResultMoviesActivity> controller =
                open(new MockResponse().setBody(DETAILS.replace("alpha.jpg", "poster.jpg"))
                        .setBodyDelay(2, TimeUnit.SECONDS));
        // The 2 s body delay holds back the reply, so the name from the posted row and the showing
        // loading dialog can be checked before parsing replaces them.
        ResultMoviesActivity activity = controller.get();
        TextView intro = activity.findViewById(R.id.introduceText);
        assertEquals("Alpha", intro.getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        HorizontalListView line1 = activity.findViewById(R.id.hlv);
        HorizontalListView line2 = activity.findViewById(R.id.hlv2);
        await(() -> line2.getChildCount() == 3 && !loading.isShowing());
        assertEquals("Alpha--HD", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(INTRO.substring(0, 60) + "...", intro.getText().toString());
        assertEquals(2, line1.getChildCount());
        // Episode buttons are numbered from 1, so the second child reads "2" and the third reads
        // "3".
        assertEquals("2", ((TextView) line1.getChildAt(1)).getText().toString());
        assertEquals("3", ((TextView) line2.getChildAt(2)).getText().toString());
        // The poster is fetched through the same proxy, so its URL shows up among the requests.
        await(() -> requests.containsKey("http://img.example/poster.jpg"));

        // Going through a full stop and restart must not show the loading dialog again.
        controller.pause().stop().restart().start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedFetchToasts() throws Exception {
        // The server drops the connection after reading the request, so the fetch fails and the
        // error toast is expected.
        open(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));

        await(() -> ShadowToast.showedToast("获取失败，请检查网络状态后重试"));
        assertFalse(workerLooperLeft());
    }

    @Test
    public void episodeButtonsPlayLineOneThroughTheApiAndLineTwoAsItIs() throws Exception {
        ResultMoviesActivity activity = openLoaded();
        HorizontalListView line1 = activity.findViewById(R.id.hlv);
        HorizontalListView line2 = activity.findViewById(R.id.hlv2);

        line1.getChildAt(1).performClick();
        // Idling the main looper lets the posted load run before the loaded URL is read.
        ShadowLooper.idleMainLooper();
        // Episode 2 of line one sends its id a2 to the default prefix API.
        assertEquals("https://ply.6080go.com/m3u8.php?vid=a2", played(activity));
        assertTrue(ShadowToast.showedToast("初始化播放器..."));

        line2.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://v.example/b3.m3u8", played(activity));
    }

    private static Dialog lineSwitch(ResultMoviesActivity activity) {
        button(activity.getWindow(), "切换线路").performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lineSwitchSetsThePrefixOfLaterLineOneEpisodes() throws Exception {
        ResultMoviesActivity activity = openLoaded();
        View firstEpisode = ((HorizontalListView) activity.findViewById(R.id.hlv)).getChildAt(0);

        Dialog dialog = lineSwitch(activity);
        // Choosing api1 must dismiss the dialog and change the prefix only for line-one clicks
        // made after the switch.
        dialog.findViewById(R.id.api1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast("切换成功，返回列表重进即可恢复默认"));
        firstEpisode.performClick();
        ShadowLooper.idleMainLooper();
        // The first episode's id a1 now follows the api1 prefix.
        assertEquals("https://api.78sy.cn/?url=a1", played(activity));

        // A second switch to api2 replaces the prefix again for the same button.
        lineSwitch(activity).findViewById(R.id.api2).performClick();
        firstEpisode.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://th166.cn/jx/2/?url=a1", played(activity));
    }

    @Test
    public void lineSwitchCommitChecksTheBoxAndCloseDismisses() throws Exception {
        ResultMoviesActivity activity = openLoaded();
        Dialog dialog = lineSwitch(activity);

        // Commit checks the box first: empty gives 插入不得为空, and a filled box gives 暂未开放 while the
        // dialog stays open.
        dialog.findViewById(R.id.commit).performClick();
        assertEquals("插入不得为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.ed_red)).setText("http://api.example/?url=");
        dialog.findViewById(R.id.commit).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The close button has no id, so it is found by its text.
        button(dialog.getWindow(), "关闭").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lifecycleDrivesTheWebViewAndBackFinishes() throws Exception {
        ActivityController<ResultMoviesActivity> controller = open(new MockResponse().setBody(DETAILS));
        ResultMoviesActivity activity = controller.get();
        X5WebView web = activity.findViewById(R.id.web_view);
        // JavaScript is on after create and is expected to be off again after stop.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The chrome client keeps the callback; the activity must hand the result of request 1 to
        // it, so the chosen Uri arrives in chosen.
        web.getX5WebChromeClient().onShowFileChooser(web, chosen::set, null);
        Uri file = Uri.parse("content://files/1");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen.get()[0]);

        // Both the down and the up event of Back are sent, and together they must finish the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertFalse(web.getSettings().getJavaScriptEnabled());
        controller.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // destroy must destroy the web view and unregister the activity from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
