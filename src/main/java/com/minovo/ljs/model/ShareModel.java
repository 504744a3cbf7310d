package com.minovo.ljs.model;

import java.util.List;

/**
 * What the page asks to share: shareWithApp({shareType, shareMedia, imgUrl, link, desc, groupTitle})
 * and systemShare({imgs, shareMedia}). Filled by Gson.
 * shareType: 0 share board, 1 WeChat, 2 Moments; shareMedia: 0 link, 1 QR poster, 2 base64 image.
 */
public class ShareModel {
    private int shareType;
    private int shareMedia;
    private String imgUrl;
    private String link;
    private String desc;
    private String groupTitle;
    private List<String> imgs;

    public int getShareType() {
        return shareType;
    }

    public int getShareMedia() {
        return shareMedia;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public List<String> getImgs() {
        return imgs;
    }

    @Override
    public String toString() {
        return "ShareModel{shareType=" + shareType + ", shareMedia=" + shareMedia
                + ", imgUrl=" + shorten(imgUrl) + ", link=" + link + ", desc=" + desc
                + ", groupTitle=" + groupTitle + ", imgs=" + (imgs == null ? null : imgs.size() + " image(s)") + "}";
    }

    /** A base64 image would fill the log: keep its start and length. */
    private static String shorten(String s) {
        return s == null || s.length() <= 120 ? s : s.substring(0, 60) + "…(" + s.length() + " chars)";
    }
}
