/*
 * Holds one playback entry with two addresses and a count; HorizontalListAdapter takes its row
 * count from the first PlayBeans in its list and, on a click, sends the mvURLA of the bean at that
 * position.
 */
package com.lanratix.beans;

/*
* 类名：PlayBeans
* 功能：储存在线电影播放地址信息的Bean类
* */


public class PlayBeans {
    String mvURLA;
    String mvURLB;
    /**
     * Boxed Integer that the adapter unboxes in getCount, so it must be set on the first list
     * element before the list is drawn.
     */
    Integer num;


    //储存爬取的网址
    /*
    * 类变量：mvURLA,mvURLB
    * 说明：分别储存mvURLA爬取的电影播放原生网址，mvURLB爬取的播放经过解析的网址
    * */



    public String getMvURLA() {
        return mvURLA;
    }

    public void setMvURLA(String mvURLA) {
        this.mvURLA = mvURLA;
    }

    public String getMvURLB() {
        return mvURLB;
    }

    public void setMvURLB(String mvURLB) {
        this.mvURLB = mvURLB;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }




}
