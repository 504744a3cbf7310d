package com.minovo.ljs.file;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * WebActivity's name for {@link FileHelper}: the same file info, the Uri under {@link #UPLOAD_FILE_URL}.
 */
public class FileUploadHelper {

    public static final String UPLOAD_FILE_URL = FileHelper.FILE_URI;

    private static final FileUploadHelper INSTANCE = new FileUploadHelper();

    public static FileUploadHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> parse(Context context, Uri uri) {
        return FileHelper.getInstance().getFileInfo(context, uri);
    }
}
