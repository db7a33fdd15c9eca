/*
 * Holds one playback entry, an mvURLA and an mvURLB address plus a count; HorizontalListAdaptersec
 * reads the count from the first element and sends the mvURLB of the clicked one.
 */
package com.lanratix.beans;

/*
* 类名：BPlayBeans
* 功能：储存在线电影播放地址信息的Bean类
* */


public class BPlayBeans {
    String mvURLA;
    String mvURLB;
    /**
     * Boxed Integer, so it may stay null; HorizontalListAdaptersec unboxes it from the first
     * element to size its list.
     */
    Integer num;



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
