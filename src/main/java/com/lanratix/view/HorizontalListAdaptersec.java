/*
 * Adapter that shows numbered buttons for parsed playback addresses. The button count is the num
 * of the first BPlayBeans in the list. Tapping button i takes the BPlayBeans at index i and posts
 * a Message to the handler passed in. That Message carries the bean's mvURLB under "key", with
 * arg1 set to 2 and what left at its default of 0. The beans field is shared and is overwritten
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

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：HorizontalListAdaptersec
 * 功能：适配器，用于listView的适配
 * 说明：解析播放地址获取后发送信息给主程序
 */

public class HorizontalListAdaptersec extends BaseAdapter {

    int num;
    private Context context;
    private Object obj;
    Handler handler;
    ResultMoviesActivity rs;
    BPlayBeans bPlayBeans;  //在线电影播放信息类


    /**
     * Set to the caller's list object in the constructor, so this adapter and its caller share one
     * list.
     */
    List<Object> Data = new ArrayList<>();
    List<Object> Data2 = new ArrayList<>();
    /**
     * Written by getCount and by every tap, so after any call it holds only the most recently read
     * bean.
     */
    BPlayBeans beans ;  //在线电影播放信息类

    public HorizontalListAdaptersec(ResultMoviesActivity rs,Handler handler, Context context, List<Object> Datas) {
        this.context = context;
        this.Data = Datas;
        this.handler = handler;
        this.rs=rs;
    }

    @Override
    public int getCount() {
        // The count comes from the first element, so its num must be at most Data.size(). A list
        // of 4 beans whose first has num 6 would show buttons 5 and 6, which index past the end
        // when tapped.
        if (Data.size() != 0) {
            // Every element must be a BPlayBeans, or this cast throws ClassCastException.
            beans = (BPlayBeans) Data.get(0);  //在线电影播放信息类
            return beans.getNum();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the layout only for a new row; a reused row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_module_hlistview, null);
            holder.mTitle = convertView.findViewById(R.id.bt_title_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding the listener each time keeps a recycled button tied to its current position.
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 Toast.makeText(context,"初始化播放器...",Toast.LENGTH_SHORT).show();  //提示初始化
               // Index is fixed when the row is bound, but the bean is read only when the tap
               // happens.
               beans = (BPlayBeans) Data.get(position);
               Log.e(Thread.currentThread().getName(),"单击"+position+"从适配器获取解析播放地址"+beans.getMvURLB());


               Log.e(Thread.currentThread().getName(),"开始从适配器发送地址【");


               Message msg = new Message();
               Bundle bundle = new Bundle();
               bundle.putString("key",beans.getMvURLB());
               msg.setData(bundle);
               // Unlike HorizontalListAdapter, this one marks its message with arg1 = 2 and leaves
               // what at 0. A handler must therefore check arg1 to recognize the parsed address
               // sent under "key".
               msg.arg1 = 2;
               handler.sendMessage(msg);

               Log.e(Thread.currentThread().getName(),"完成从适配器发送地址】");

            }
        });
        // Shown numbers start at 1, so position 2 reads "3".
        holder.mTitle.setText(position + 1 + "");
        return convertView;
    }

    private static class ViewHolder {
        private TextView mTitle;
    }
}
