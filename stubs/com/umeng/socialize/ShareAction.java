// Stand-in for Umeng's share action (com.umeng.socialize, share to WeChat through Umeng; not served; WeChat is a
// host that isn't here). share() hands the media to the system as an ACTION_SEND intent: a UMWeb as text
// (title, description, link), a UMImage as an image stream through the app's FileProvider
// (<package>.fileprovider), with withText() as its caption. The intent goes to the WeChat package (com.tencent.mm)
// when WeChat takes it, else into the system chooser. The callback gets onStart, then onResult once the intent
// was started, or onError when there is nothing to share, the image cannot be had, or no activity takes the intent.
// open() shows the share board: a dialog listing the display list; a pick reaches the ShareBoardlistener.
// share() runs on the main thread (the screens call it from the JS bridge); open() builds the board on the
// calling thread, which must be the main thread, as the real board's popup needs.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        activity.runOnUiThread(this::doShare);
    }

    public void open() {
        showBoard();
    }

    private void doShare() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            if (web != null) {
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                send.putExtra(Intent.EXTRA_TEXT, join(web.getTitle(), web.getDescription(), web.getUrl()));
            } else if (image != null) {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                        image.asFile(activity));
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (text != null && text.length() > 0) {
                    send.putExtra(Intent.EXTRA_TEXT, text);
                }
            } else {
                throw new IllegalStateException("nothing to share");
            }
            send.setPackage(WECHAT_PACKAGE);
            if (send.resolveActivity(activity.getPackageManager()) == null) {
                send.setPackage(null);
                send = Intent.createChooser(send, platform != null ? platform.getShowWord() : null);
            }
            activity.startActivity(send);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private void showBoard() {
        final SHARE_MEDIA[] list = displayList;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, (dialog, which) -> {
                    if (boardListener != null) {
                        boardListener.onclick(new SnsPlatform(list[which]), list[which]);
                    }
                })
                .show();
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part);
            }
        }
        return sb.toString();
    }
}
