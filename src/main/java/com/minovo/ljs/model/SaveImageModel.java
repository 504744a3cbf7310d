package com.minovo.ljs.model;

/**
 * saveImage2 的参数（WebGpslActivity）：type 1 时 img 是图片地址，其他为 base64 图片（data:image/...;base64,...）。
 */
public class SaveImageModel {

    private int type;
    private String img;

    public int getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
