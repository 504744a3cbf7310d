/*
 * Read-only. Both fields stay null until filled from outside, as a JSON binder does.
 */
package com.minovo.ljs.model;

/**
 * playLanckyVideo 的参数：url（视频地址），type（视频类型，原样交给 VideoActivity）。
 */
public class VideoModel {

    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
