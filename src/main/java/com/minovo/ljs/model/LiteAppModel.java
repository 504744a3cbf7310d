/*
 * There are no setters or constructor, so fields stay null or 0 unless filled reflectively, as a
 * JSON binder does.
 */
package com.minovo.ljs.model;

/**
 * openWXLiteApp 的参数：小程序原始 id、页面路径、版本类型（0 正式，1 开发，2 体验）。
 */
public class LiteAppModel {

    private String userName;
    private String path;
    private int type;

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
