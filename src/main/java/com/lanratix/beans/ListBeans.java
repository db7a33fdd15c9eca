/*
 * Holds one row of search results as four strings (link, name, type, time), each read and written
 * through a plain getter and setter; a field stays null until its setter is called.
 */
package com.lanratix.beans;

/*
* 类名：ListBeans
* 功能：储存搜索结果列表中一行电影信息的Bean类
* */


public class ListBeans {
    String url;
    String name;
    String type;
    String time;



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
