/*
 * Mutable row record shared by ListFm subclasses and RvAdapter; any item value other than 3 gets
 * the channel layout.
 */
package com.app.GuangToXa.Entity;

public class Data {
    public String name, url, info;
    //item: 列表项布局 3:磁力结果 item3 5:频道 item5
    public int type, item;

    public Data(String name, String url, String info, int type, int item) {
        this.name = name;
        this.url = url;
        this.info = info;
        this.type = type;
        this.item = item;
    }
}
