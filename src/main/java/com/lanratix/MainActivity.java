/*
 * Runs a search screen: the query typed into the search field is posted as a form on a worker
 * thread. The returned HTML is parsed with Jsoup on a second thread into rows of url, name, type
 * and update time, and each batch reaches the main thread through a Handler, which rebuilds the
 * list adapter and hides the loading dialog. Tapping a row posts a sticky ListBeans event and
 * opens ResultMoviesActivity. At creation the installed versionCode is compared with a number
 * fetched from a version endpoint, and an update dialog appears if the server's is larger. The
 * handler replaces vname, the click listener indexes into it, and startLoading and stopLoading
 * share the dialog and pw fields.
 */
package com.lanratix;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanratix.beans.ListBeans;
import com.lanratix.dialog.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    SimpleAdapter adapter;
    /**
     * Rows backing both the adapter and item clicks; each map holds the keys url, mname, mtype and
     * mtime, and the handler swaps in a new list after each parse batch.
     */
    List<HashMap<String, String>> vname = new ArrayList<HashMap<String, String>>();
    ListBeans entity;
    ListView listView;
    EditText search;
    ImageView netImg;
    public LayoutInflater mInflater;
    final String TAG = "";
    String updateinfo = "";
    String downloadUrl = "";
    String appName = "CzSEE";
    String description = "开始好奇的地方";
    Timer timer = new Timer();
    /**
     * Closes the activity when run; the update dialog's negative button schedules it on timer
     * after five seconds.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            finish();
        }
    };
    private Dialog dialog;
    private MaterialDialog.Builder mBuilder;
    private MaterialDialog mMaterialDialog;
    private ProgressWheel pw;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the spinner shown before ResultMoviesActivity was started, since this activity
        // stops once the other one covers it.
        stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers returning from another screen, so a spinner left from a row tap is not still
        // showing.
        stopLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int code = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request runs with request code 0 and onCreate carries on without waiting for the
        // user's answer.
        if (code != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 0);
        }
        search = findViewById(R.id.search);
        listView = findViewById(R.id.movieslistview);
        // getServiceCode makes a blocking network call, which Android refuses on the main thread,
        // so the check runs here and only the UI reactions are posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                Log.e(Thread.currentThread().getName(), "开始对比服务器版本【");
                //  检查版本
                if (getServiceCode() > getVerCode(MainActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog("版本更新", "版本更新");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "暂无更新", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListBeans listbean = new ListBeans();
                // i is the clicked position, which matches vname because the adapter is built from
                // that same list.
                HashMap<String, String> entry = vname.get(i);
                listbean.setUrl(entry.get("url"));
                listbean.setName(entry.get("mname"));
                listbean.setType(entry.get("mtype"));
                listbean.setTime(entry.get("mtime"));
                Log.e("listview被点击了", "listbean中添加了entry为" + entry + "entry中Name为" + listbean.getName());
                // Sticky posting keeps the event in EventBus so a subscriber registering later,
                // such as the activity started next, still receives it.
                EventBus.getDefault().postSticky(listbean);
                startLoading();
                startActivity(new Intent(MainActivity.this, ResultMoviesActivity.class));
            }
        });
        //输入框回车触发搜索
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE and SEND trigger a search whatever the text, and searchIfNotEmpty then
                // rejects blanks; a hardware Enter counts only on key-down with non-blank text.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction() && search.getText().toString().trim().length() != 0)) {
//下面是回车进行发送的一些动作
                    searchIfNotEmpty();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                } else if (search.getText().toString().trim().length() == 0)
                    Toast.makeText(MainActivity.this, "输入内容不可以空哦", Toast.LENGTH_SHORT).show();
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
    }

    //多线程解析
    public void startSearch() {
        postSingleSyncRequest();
    }

    //判空后搜索
    public void searchIfNotEmpty() {
        // Trimming means input of only spaces counts as empty.
        if (search.getText().toString().trim().length() == 0)
            Toast.makeText(this, "输入不得为空", Toast.LENGTH_SHORT).show();
        else {
            startSearch();
        }
    }

    /**
     * Each call inflates a new dialog and overwrites dialog and pw, which stopLoading later reads;
     * any failure while building it is only printed.
     */
    public void startLoading() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
            dialog = new Dialog(this, R.style.confirm_dialog);
            dialog.setContentView(layout);
            dialog.show();
            pw = layout.findViewById(R.id.progressBar_dialog);
            pw.resetCount();
            pw.setText("柚子");
            pw.spin();
            // The dialog can only be closed by stopLoading, not by tapping outside it.
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        // Both fields stay null until startLoading first runs, so calls from onStop or onResume
        // before any loading are no-ops.
        if (pw != null && dialog != null) {
            pw.stopSpinning();
            dialog.dismiss();
        }

    }

    //    解析搜索结果页面的HTML
    public void parseSearchResults(final String html) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(Thread.currentThread().getName(), "开始从DOM中解析资源=====>【");
                List<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
                Document doc = Jsoup.parse(html);
                // The count of class "tt" elements decides how many rows are read; the rows
                // themselves come from the span.xing_vb4, xing_vb5 and xing_vb6 selectors below.
                Elements nums = doc.getElementsByClass("tt");
                int num = nums.size();
                Log.e("解析到DOM中class=t的span数量为：", "" + num);
                // The loop counter is not used in the selectors: each pass takes the first
                // remaining match and removes it, so the next pass's first() lands on the next
                // row.
                for (int i = 1; i <= num; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    //解析Url
                    String url = doc.select("span.xing_vb4 >a").first().attr("href");
                    //解析电影名称
                    Element name = doc.select("span.xing_vb4 >a").first();
                    String mname = name.text();
                    // Removing the anchor after reading its href and text is what advances the
                    // xing_vb4 selection for the next pass.
                    name.remove();
                    //解析电影类型
                    Element type = doc.select("span.xing_vb5").first();
                    String mtype = type.text();
                    type.remove();
                    //解析电影最近更新时间
                    final Element time = doc.select("span.xing_vb6").first();
                    String mtime = "最近更新：" + time.text();
                    time.remove();
                    map.put("url", url);
                    map.put("mname", mname);
                    map.put("mtype", mtype);
                    map.put("mtime", mtime);
                    Log.e("DOM解析完成", "下一步将map添加至list中，此时已获取map: " + mname + "---" + mtype + "---" + mtime + "---" + url);
                    found.add(map);
                    Log.e("map添加到list完成", "list中包含 " + found + "】");
                    Log.e(Thread.currentThread().getName(), "DOM解析完成");
                    Log.e(Thread.currentThread().getName(), "开始发送适配器刷新请求=====>【");
                    // A message is sent on every pass, so with 3 rows the handler receives lists
                    // of 1, 2 and then 3 entries and the last one leaves all 3 displayed.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1;
                    // A copy is sent so the list the handler installs as vname is not the one this
                    // thread keeps appending to.
                    msg.obj = new ArrayList<HashMap<String, String>>(found);
                    handler.sendMessage(msg);
                    Log.e(Thread.currentThread().getName(), "发送完成】");
                }
            }
        }).start();
    }

    //设置适配器
    private void loadAdapter() {
        // Only mname, mtype and mtime are bound to row views; url stays in the map for the click
        // listener.
        adapter = new SimpleAdapter(this, vname, R.layout.musiclistview_style, new String[]{"mname", "mtype", "mtime"}, new int[]{R.id.name, R.id.type, R.id.time});
        listView.setAdapter(adapter);
        // vname can be an empty list, which gives an empty list view.
        adapter.notifyDataSetChanged();
    }

    //搜索
    public void searchmovies(View view) {
        searchIfNotEmpty();
    }

    ///弹窗
    public void showPopupwindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        final PopupWindow popWnd = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public int getVerCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number from the manifest; 0 is returned if the
            // package cannot be found.
            verCode = pi.versionCode;
            Log.e("获取版本版本成功：", verCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获取服务器版本
     */
    public int getServiceCode() {
        // Stays -1 when the response is unsuccessful, the request throws, or the body is not a
        // plain integer string.
        int lineVersion = -1;
        //创建一个okhttp
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder()
                .url("http://version.example/api")
                .build();
        //new call
        Call call = okHttpClient.newCall(request);
        //同步执行请求
        try {
            // Synchronous call, so this must only be invoked off the main thread, as onCreate
            // does.
            Response response = call.execute();
            if (response.isSuccessful()) {
                String responseResult = response.body().string();
                Log.e(responseResult + ":", responseResult);
                // parseInt rejects any surrounding whitespace or extra text, which lands in the
                // catch and returns -1.
                lineVersion = Integer.parseInt(responseResult);
            } else {
                Log.d("服务器版本获取失败", "get请求失败");
                response.close();
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return lineVersion;
    }

    private void downloadApk() {
        if (TextUtils.isEmpty(downloadUrl)) return;
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        if (!TextUtils.isEmpty(appName)) {
            request.setTitle(appName);
        }
        if (!TextUtils.isEmpty(description)) {
            request.setDescription(description);
        } else {
            request.setDescription(downloadUrl);
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    private void showDialog(String content, String title) {
        // The builder is kept in a field so its button callback can be attached after the dialog
        // is built and shown.
        mBuilder = new MaterialDialog.Builder(this);
        mBuilder.title("Tips：" + title);
        mBuilder.titleColor(Color.BLACK);
        mBuilder.content(content);
        mBuilder.contentColor(Color.BLACK);
        mBuilder.positiveText("我就不");//主要
        mBuilder.titleGravity(GravityEnum.CENTER);
        mBuilder.buttonsGravity(GravityEnum.START);
        mBuilder.negativeText("好的");//次要
        // Not cancelable, so back or an outside tap cannot dismiss it; only the buttons close it.
        mBuilder.cancelable(false);
        mMaterialDialog = mBuilder.build();
        mMaterialDialog.show();
        // 对话框button点击事件
        mBuilder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // POSITIVE dismisses and closes the activity at once; NEGATIVE opens the download
                // page in a viewer, then schedules task to close this activity after 5000 ms.
                if (which == DialogAction.POSITIVE) {
                    mMaterialDialog.dismiss();
                    finish();
                } else if (which == DialogAction.NEGATIVE) {
                    Uri uri = Uri.parse("http://www.site.example/download/");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(MainActivity.this, "请前往站点获取最新版本，应用将在五秒后退出", Toast.LENGTH_SHORT).show();
                    timer.schedule(task, 1000 * 5);
                    mMaterialDialog.dismiss();
                }
            }
        });
    }

    //post请求带参数
    public void postSingleSyncRequest() {
        // Started on the calling UI thread; the handler stops it on success and the catch block
        // stops it on a network failure.
        startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(Thread.currentThread().getName(), "带参发送post请求开始【");
                try {
                    // Jsoup sends the form fields wd (the query) and submit, and post() returns
                    // the response already parsed; the query is read from the view on this worker
                    // thread.
                    Document doc = Jsoup.connect("http://www.zuidazy2.net/index.php?m=vod-search")
                            .data("wd", search.getText().toString())
                            .data("submit", "search")
                            .post();
                    Log.e(Thread.currentThread().getName(), "带参发送post请求结束，DOM已获取】");
                            Log.e(Thread.currentThread().getName(), "开始解析DOM【");
                            // Concatenating with an empty string serializes the Document back to
                            // HTML, which parseSearchResults parses again on its own thread.
                            parseSearchResults(doc + "");
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Toast.makeText(MainActivity.this, "获取失败，请检查网络状态后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //    UI操作
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 == 1 marks a parse batch; other messages are ignored.
            if (msg.arg1 == 1) {
                vname = (List<HashMap<String, String>>) msg.obj;
                loadAdapter();
                // The search field is cleared and the spinner stopped on every batch, not only on
                // the last.
                search.setText("");
                stopLoading();
                Log.e(Thread.currentThread().getName(), "MainAvtivity全局handler启动====>");
                Log.e(Thread.currentThread().getName(), "收到msg.arg1即资源搜索完成加入实体类后刷新listview的请求");
            }
        }
    };
}
