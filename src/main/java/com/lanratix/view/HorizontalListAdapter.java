/*
 * Adapter that shows a row of numbered buttons, one for each playback entry. The row count comes
 * from the num of the first PlayBeans in the list, not from the list size. Tapping button i
 * fetches the PlayBeans at index i and posts a Message with what set to 1 to the handler passed
 * in. That Message carries the bean's mvURLA under "key1". The shared beans field is overwritten
 * both when the list is counted and on each tap.
 */
package com.lanratix.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.R;
import com.lanratix.ResultMoviesActivity;
import com.lanratix.beans.BPlayBeans;
import com.lanratix.beans.PlayBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：HorizontalListAdapter
 * 功能：适配器，用于listView的适配
 * 说明：原生播放地址获取后发送信息给主程序
 */

public class HorizontalListAdapter extends BaseAdapter {

    int num;
    private Context context;
    private Object obj;
    Handler handler;
    ResultMoviesActivity rs;
    BPlayBeans bPlayBeans;  //在线电影播放信息类


    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same list object
     * and not a copy.
     */
    List<Object> Data = new ArrayList<>();
    List<Object> Data2 = new ArrayList<>();
    /**
     * Shared by getCount and every click listener; each of them overwrites it, so it only holds
     * the bean last touched.
     */
    PlayBeans beans ;  //在线电影播放信息类

    public HorizontalListAdapter(ResultMoviesActivity rs,Handler handler, Context context, List<Object> Datas) {
        this.context = context;
        this.Data = Datas;
        this.handler = handler;
        this.rs=rs;
    }

    @Override
    public int getCount() {
        // The first bean's num must not exceed Data.size(), since a tap at a position calls
        // Data.get(position). For example, 3 beans with num 3 give buttons 0 to 2.
        if (Data.size() != 0) {
            // Every element must be a PlayBeans, or this cast throws ClassCastException.
            beans = (PlayBeans) Data.get(0);  //在线电影播放信息类
            return beans.getNum();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so the layout is only inflated for new
        // rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_module_hlistview, null);
            holder.mTitle = convertView.findViewById(R.id.bt_title_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind, so a recycled button sends the address for its
        // current position, not its old one.
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(context,"初始化播放器...",Toast.LENGTH_SHORT).show();  //提示初始化
                // The bean is looked up at tap time, so this reads whatever the list holds at that
                // index when the user taps.
                beans = (PlayBeans) Data.get(position);
                Log.e(Thread.currentThread().getName(),"单击"+position+"从适配器获取原生播放地址"+beans.getMvURLA());

               Log.e(Thread.currentThread().getName(),"开始从适配器发送地址【");


               Message msg = new Message();
               Bundle bundle = new Bundle();
               bundle.putString("key1",beans.getMvURLA());
               msg.setData(bundle);

              // what = 1 with the key "key1" is how the handler tells this adapter's address apart
              // from the other adapter's messages, which leave what at 0.
              msg.what=1;
              handler.sendMessage(msg);
              Log.e(Thread.currentThread().getName(),"完成从适配器发送地址】");

            }
        });
        // Labels are 1-based: position 0 shows "1".
        holder.mTitle.setText(position + 1 + "");
        return convertView;
    }

    private static class ViewHolder {
        private TextView mTitle;
    }
}
