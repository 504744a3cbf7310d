package com.minovo.ljs.model;

import java.util.List;

/**
 * The images systemShare hands to ShareManager: each an http(s) url or a base64 image (with or without its
 * "data:image/...;base64," head; ShareManager tells them apart by their form); type is the page's shareMedia.
 */
public class SaveImagesShareModel {
    private List<String> imgs;
    private int type;

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setType(int type) {
        this.type = type;
    }
}
