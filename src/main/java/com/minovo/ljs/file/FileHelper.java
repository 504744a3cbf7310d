package com.minovo.ljs.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * The file the page's chooser picked: its Uri (under {@link #FILE_URI}) with the "name", "size" and "type" (mime)
 * the content resolver tells.
 */
public class FileHelper {

    public static final String FILE_URI = "uri";

    private static final FileHelper INSTANCE = new FileHelper();

    public static FileHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getFileInfo(Context context, Uri uri) {
        Map<String, Object> info = new HashMap<>();
        info.put(FILE_URI, uri);
        if (uri == null) {
            return info;
        }
        info.put("name", uri.getLastPathSegment());
        info.put("type", context.getContentResolver().getType(uri));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int size = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (name >= 0) {
                    info.put("name", cursor.getString(name));
                }
                if (size >= 0) {
                    info.put("size", cursor.getLong(size));
                }
            }
        } catch (Exception e) {
            // file:// or a provider without openable columns: the Uri alone stands
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }
}
