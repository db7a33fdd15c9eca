/*
 * Holds the details of one movie result: its name, image address, rank, introduction and the
 * mvBLUES text, with the same two playback addresses and count that PlayBeans and BPlayBeans
 * carry. Every member is a plain getter or setter, with no checks or conversions.
 */
package com.lanratix.beans;

/*
* 类名：ResultBeans
* 功能：储存在线电影播放地址信息的Bean类
* */


public class ResultBeans {
    /**
     * Fields are package-private, so classes in com.lanratix.beans can set them without the
     * setters; each one stays null until set.
     */
    String mvNAME;
    String mvURLA;
   String mvURLB;
    /**
     * Integer rather than int, so a result that never had its count set reads back as null, not
     * zero.
     */
    Integer num;
    String imgURL;
    String mvBLUES;
    String mvINTRODUCE;
    /**
     * Rank is kept as text, so nothing here parses it or checks that it is numeric.
     */
    String mvRANK;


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
    /**
     * Image address accessors, written on one line each but working the same as the accessors
     * above.
     */
    public String getImgURL() {return imgURL;}
    public void setImgURL(String imgURL) {this.imgURL = imgURL;}
    public String getMvNAME() {
        return mvNAME;
    }

    public void setMvNAME(String mvNAME) {
        this.mvNAME = mvNAME;
    }

    public String getMvRANK() {
        return mvRANK;
    }

    public void setMvRANK(String mvRANK) {
        this.mvRANK = mvRANK;
    }

    public String getMvBLUES() {
        return mvBLUES;
    }

    public void setMvBLUES(String mvBLUES) {
        this.mvBLUES = mvBLUES;
    }

    public String getMvINTRODUCE() {
        return mvINTRODUCE;
    }

    public void setMvINTRODUCE(String mvINTRODUCE) {
        this.mvINTRODUCE = mvINTRODUCE;
    }
}
