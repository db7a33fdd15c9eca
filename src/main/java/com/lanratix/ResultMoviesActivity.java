/*
 * Shows a movie detail screen fed by a sticky EventBus ListBeans event. The event starts an OkHttp
 * fetch of that entry's page on a worker thread, and a second worker parses the HTML with Jsoup
 * into one ResultBeans and two lists of play entries. A message with arg1 1 then tells the
 * main-thread Handler to draw the title, a shortened introduction, the cover image and two
 * horizontal lists. The same Handler loads play messages into the X5 web view, either as a URL or
 * as an id prefixed with the api string. A loading dialog is shown on each start until flag
 * becomes 1, and lifecycle callbacks toggle JavaScript and tear down the web view.
 */
package com.lanratix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lanratix.beans.BPlayBeans;
import com.lanratix.beans.ListBeans;
import com.lanratix.beans.PlayBeans;
import com.lanratix.beans.ResultBeans;
import com.lanratix.dialog.ProgressWheel;
import com.lanratix.view.HorizontalListAdapter;
import com.lanratix.view.HorizontalListAdaptersec;
import com.lanratix.view.HorizontalListView;
import com.ycbjie.webviewlib.InterWebListener;
import com.ycbjie.webviewlib.X5WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultMoviesActivity extends AppCompatActivity {
    Activity mActivity;

    private X5WebView mWebView;
    private ProgressBar pb;
    private Handler handler;

    TextView introduceText, title;
    ImageView mvPic;

    String pageUrl = "";
    String siteUrl = "http://zuidazy2.net";
    String imgurl;
    private ProgressWheel pw;

    private Dialog dialog;
    AlertDialog.Builder builder;
    WebView webView;
    AlertDialog dialog2;

    /**
     * Stays 0 until the Handler has drawn the page, then becomes 1; onStart checks it to decide
     * whether to show the loading dialog.
     */
    int flag;
    RadioGroup group;
    RadioButton api1, api2;
    Button commit;
    EditText ed_red;

    private HorizontalListView hlv;
    private HorizontalListView hlv2;
    private Button btn;
    /**
     * Prefix put in front of the id of a what-1 play message. Init_Dialog's radio buttons
     * overwrite it, and as an instance field it returns to this default in a new activity
     * instance.
     */
    String api = "https://ply.6080go.com/m3u8.php?vid=";
    /**
     * A single instance is filled by parseTitlePage and added to resultList, and the Handler reads
     * only element 0.
     */
    ResultBeans resultBeans = new ResultBeans();
    PlayBeans playBeans;
    BPlayBeans bPlayBeans;
    List<Object> resultList = new ArrayList<>();
    /**
     * AplayLIST receives PlayBeans parsed from #play_1 and BplayLIST receives BPlayBeans parsed
     * from #play_2; both are handed to the adapters as they are.
     */
    List<Object> AplayLIST = new ArrayList<>();
    List<Object> BplayLIST = new ArrayList<>();
    List<Map<String, String>> maps = new ArrayList<>();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_movies);
        initView();

        // Sticky events are delivered during register on the calling thread, so getData can run
        // right here; initView must come first because getData writes to introduceText.
        EventBus.getDefault().register(this);

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e(Thread.currentThread().getName(), "ResultAvtivity主线程内全局handler启动====>");
                // arg1 is checked before what. A message therefore counts as a what-1 play request
                // only when arg1 is neither 1 nor 2.
                int num = msg.arg1;
                if (num == 1) {
                    Log.e(Thread.currentThread().getName(), "收到msg。arg1即加载实体类完成，开始绘制界面【");
                    //适配器
                    ResultBeans res = (ResultBeans) resultList.get(0);
                    title.setText(res.getMvNAME() + "--" + res.getMvBLUES());

                    imgurl = res.getImgURL();
                    //判断介绍内容字符串长度，是否进行缩略
                    if (res.getMvINTRODUCE().length() > 60) {
                        introduceText.setText(res.getMvINTRODUCE().substring(0, 60) + "...");
                    } else {
                        introduceText.setText(res.getMvINTRODUCE());
                    }
                    Log.e(Thread.currentThread().getName(), "(Glide图片加载/适配器加载): 开始[");
                    Glide.with(getApplication().getApplicationContext()).load(imgurl).into(mvPic);
                    //绑定适配器
                    hlv.setAdapter(new HorizontalListAdapter(ResultMoviesActivity.this, handler, ResultMoviesActivity.this, AplayLIST));
                    hlv2.setAdapter(new HorizontalListAdaptersec(ResultMoviesActivity.this, handler, ResultMoviesActivity.this, BplayLIST));
                    // Set only after both adapters are bound, so later onStart calls skip the
                    // loading dialog.
                    flag=1;
                    Log.e(Thread.currentThread().getName(), "(Glide图片加载/适配器加载): 结束]");
                    Log.e(Thread.currentThread().getName(), "界面绘制结束】");
                } else if (num == 2) {
                    Log.e(Thread.currentThread().getName(), "播放原生视频: "+msg.getData().get("key"));
                    // Concatenating with "" turns the bundle value into a string, so a missing
                    // "key" loads the text "null".
                    mWebView.loadUrl("" + msg.getData().get("key"));
                } else if(msg.what==1) {
                    Log.e(Thread.currentThread().getName(), "播放解析视频: "+msg.getData().get("key1"));
                    // The id from "key1" is appended directly to whichever prefix api holds when
                    // the message arrives.
                    mWebView.loadUrl(api + msg.getData().get("key1"));
                }
            }
        };
        // On first creation onStart has not yet created the dialog, so pw and dialog are still
        // null and this call does nothing.
        stopLoading();
        if(flag==1){

        }
    }

    /**
     * Builds and shows an AlertDialog from R.layout.dialog. Picking a radio button replaces api
     * and dismisses the dialog, and the commit button only checks that the text is not empty
     * before showing a toast.
     */
    public void Init_Dialog()
    {
        builder=new AlertDialog.Builder(this);
        dialog2 = builder.create();
        View view= View.inflate(this,R.layout.dialog, null);
        dialog2.setView(view, 0, 0, 0, 0);
        dialog2.show();
        // This local shadows the ed_red field, which stays null; the click listener reads the
        // local.
        EditText ed_red = view.findViewById(R.id.ed_red);
        group = view.findViewById(R.id.group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.api1:
                        Toast.makeText(ResultMoviesActivity.this, "切换成功，返回列表重进即可恢复默认", Toast.LENGTH_SHORT).show();
                        // The new prefix affects only what-1 messages that arrive after this
                        // point; the page already loaded in the web view is not reloaded.
                        api="https://api.78sy.cn/?url=";
                        dialog2.dismiss();
                        break;
                    case R.id.api2:
                        Toast.makeText(ResultMoviesActivity.this, "切换成功，返回列表重进即可恢复默认", Toast.LENGTH_SHORT).show();
                        api="http://th166.cn/jx/2/?url=";
                        dialog2.dismiss();
                        //线路切换
                        break;
                    default:break;
                }
            }});
        commit=view.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=ed_red.getText().toString();
                if(url.length()==0)
                    Toast.makeText(ResultMoviesActivity.this,"插入不得为空",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ResultMoviesActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * dialog2 is assigned only in Init_Dialog, so that method must run before this one.
     */
    public void quite_dialog(View view)
    {
        dialog2.dismiss();
    }

    /**
     * The request is a plain GET built from the url with 5-second connect and read timeouts, run
     * on a new thread because network calls are not allowed on the main thread. On success the
     * whole body goes to parseTitlePage.
     */
    public void fetchPage(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(Thread.currentThread().getName(), "线程启动:带参post获取视频地址【");
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build();
                final Request request = new Request.Builder().url(url).build();
                Log.e(Thread.currentThread().getName(), "带参post获取视频地址完成，获取到DOM】");
                try {
                    Log.e(Thread.currentThread().getName(), "解析DOM【");
                    Response response = client.newCall(request).execute();
                    // The body is read as a string and parsed whatever the HTTP status.
                    String responseData = response.body().string();
                    parseTitlePage(responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The toast is shown on the main thread, so this worker ends here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ResultMoviesActivity.this, "获取失败，请检查网络状态后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Being sticky, this receives the last ListBeans posted even if it was posted before this
     * activity registered; POSTING runs it on the thread that delivers it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void getData(ListBeans data) {
        introduceText.setText(data.getName());
        // The list entry's url is a path appended to siteUrl, which also serves as a log tag.
        pageUrl = siteUrl + data.getUrl();
        fetchPage(pageUrl);
        Log.d("EventBus,get FROM main:", data + "'");
    }

    /**
     * Parsing runs on yet another thread and fills resultBeans, resultList and both play lists
     * before sending the arg1-1 message.
     */
    private void parseTitlePage(final String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                //解析封装
                Document doc = Jsoup.parse(data);
                // Elements.attr returns the attribute of the first matching element that has it,
                // or an empty string if none do; text() joins the text of all matches with spaces.
                String url = doc.select("img.lazy").attr("src");
                resultBeans.setImgURL(url);
                Elements name = doc.select("div.vodh >h2");
                resultBeans.setMvNAME(name.text());
                Elements mvBLUES = doc.select("div.vodh >span");
                resultBeans.setMvBLUES(mvBLUES.text());
                Elements rank = doc.select("div.vodh >label");
                resultBeans.setMvRANK(rank.text());
                Elements mvintroduce = doc.select("span.more");
                resultBeans.setMvINTRODUCE(mvintroduce.text());
                resultList.add(resultBeans);
                // Chained selects collect the li elements inside ul elements under the element
                // with id play_1; line B uses play_2 the same way.
                Elements nums = doc.select("#play_1").select("ul").select("li");
                Elements bnums = doc.select("#play_2").select("ul").select("li");
                int num = nums.size();
                int bnum = bnums.size();
                // Each bean stores the total count, not its own index. For example, 12 li elements
                // give 12 PlayBeans, each with num 12.
                for (Element e : nums) {
                    playBeans = new PlayBeans();
                    // The stored URL or id is the value attribute of the first input inside the
                    // li.
                    playBeans.setMvURLA(e.select("input").attr("value"));
                    Log.e(siteUrl, "run: " + num);
                    playBeans.setNum(num);
                    AplayLIST.add(playBeans);
                }
                for (Element e : bnums) {
                    bPlayBeans = new BPlayBeans();
                    bPlayBeans.setMvURLB(e.select("input").attr("value"));
                    bPlayBeans.setNum(bnum);
                    BplayLIST.add(bPlayBeans);
                }
                Log.e(siteUrl, "run: bbb" + bnum);

                Log.e(Thread.currentThread().getName(), "DOM解析完成】");
                //回传主线程消息，通知绘制界面
                Log.e(Thread.currentThread().getName(), "开始发送适配器刷新信号=====>");
                // obtainMessage takes a pooled Message targeted at this Handler; only arg1 is set,
                // so what keeps its default of 0.
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                handler.sendMessage(msg);
                Log.e(Thread.currentThread().getName(), "适配器刷新信号发送完成");
                stopLoading();

            }
        }).start();
    }

    /**
     * A new Dialog and ProgressWheel are created on each call and overwrite the fields, so
     * stopLoading can close only the latest one. Exceptions are printed and swallowed, so a failed
     * inflate simply shows no dialog.
     */
    public void startLoading() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null, false);
            dialog = new Dialog(this, R.style.confirm_dialog);
            dialog.setContentView(view);
            dialog.show();
            pw = view.findViewById(R.id.progressBar_dialog);
            pw.resetCount();
            pw.setText("橙子");
            pw.spin();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        // Both fields are null until startLoading succeeds once, so earlier calls do nothing.
        if (pw != null && dialog != null) {
            pw.stopSpinning();
            dialog.dismiss();
        }
    }

    public void initData(View view) {
        Init_Dialog();
    }

    public void initView() {
        mWebView = findViewById(R.id.web_view);
        // The same listener serves both clients, and its callbacks are empty, so page progress and
        // errors are not shown.
        mWebView.getX5WebChromeClient().setWebListener(interWebListener);
        mWebView.getX5WebViewClient().setWebListener(interWebListener);

        introduceText = findViewById(R.id.introduceText);
        title = findViewById(R.id.title);
        mvPic = findViewById(R.id.movieico);
        hlv = findViewById(R.id.hlv);
        hlv2 = findViewById(R.id.hlv2);
        initWebViewBridge();
    }


    @JavascriptInterface
    public void initWebViewBridge() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view has history, the first back event, with repeat count 0, goes back in
        // it. Any other key event gets default handling, where back finishes the activity.
        if(mWebView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is removed from its parent before destroy so the layout no longer holds it.
        if(mWebView!=null){
            mWebView.clearHistory();
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if(parent!=null){
                parent.removeView(mWebView);
            }
            mWebView.destroy();
        }
        // Unregistering stops EventBus from delivering further ListBeans events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // flag is 1 once the page is drawn; until then each start shows the loading dialog again.
        if(flag!=1){
            startLoading();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume(){
        super.onResume();
        if(mWebView!=null){
            // JavaScript is on only between onResume and onStop, which turns it off again.
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes a loading dialog still open when the activity leaves the screen, for instance
        // after a failed fetch.
        stopLoading();
        if(mWebView!=null){
            mWebView.getSettings().setJavaScriptEnabled(false);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes the returned intent and result code to the X5 chrome client's file-upload
        // callback.
        mWebView.getX5WebChromeClient().uploadMessageForAndroid5(intent, resultCode);
    }
    private InterWebListener interWebListener = new InterWebListener() {
        @Override
        public void startProgress(int newProgress) {

        }

        @Override
        public void hindProgressBar() {

        }

        @Override
        public void showErrorView() {

        }

    };
}
