package com.ai.browser.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** Opens the file with a VIEW intent; an empty mime is taken from the file's extension. */
    public static void openFile(Context context, File file, String mime) {
        String type = mime;
        if (StringUtils.isEmpty(type)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionName(file.getName()).toLowerCase(Locale.US));
            if (type == null) type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The caller may be a receiver, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.ai.browser.fileprovider", file), type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        context.startActivity(intent);
    }

    /** The part after the last dot, without the dot; "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }

    /** The extension of a MIME type with its leading dot (".pdf"); "" when the type is unknown. */
    public static String getExtensionByMIMEType(String mimeType) {
        String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : "." + ext;
    }

    /** A size for people: "512B", "1.50KB", "2.00MB", "1.00GB"; "未知" when the size is not known (< 0). */
    public static String getFileSizeString(long size) {
        if (size < 0) return "未知";
        if (size < 1024) return size + "B";
        if (size < 1024L * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
