package app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.notifications.Notification;
import app.resources2.DrawableIds;
import app.signature.Matcher;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers for files, file names, strings and the log files.
 */
public final class AppFiles {
    private AppFiles() {
    }

    // region Strings

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Orders as String.compareTo, optionally ignoring case; null sorts before any string.
     */
    public static int compare(String left, String right, boolean ignoreCase) {
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        return ignoreCase ? left.compareToIgnoreCase(right) : left.compareTo(right);
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The text before the first delimiter, or the whole text if there is none.
     */
    public static String substringBefore(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * The text after the last delimiter, or the whole text if there is none.
     */
    public static String substringAfterLast(String text, String delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    /**
     * The text after the first delimiter, or the whole text if there is none.
     */
    public static String substringAfter(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(index + 1);
    }

    /**
     * The text after the last delimiter, or the whole text if there is none.
     */
    public static String substringAfterLast(String text, char delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(index + 1);
    }

    /**
     * The text before the last delimiter, or the whole text if there is none.
     */
    public static String substringBeforeLast(String text, char delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    public static <T> T checkNotNull(T value, String name) {
        return Objects.requireNonNull(value, name);
    }

    /**
     * Upper-case hex, two digits per byte.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 255));
        }
        return builder.toString();
    }

    /**
     * Little-endian, the layout DataReader.readShort reads.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255)};
    }

    /**
     * Null when the key is absent or null; text not in the pattern throws
     * IllegalArgumentException.
     */
    public static DateTime readDate(JSONObject json, String key, String pattern) {
        Object value = json.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        return DateTimeFormat.forPattern(pattern).parseDateTime(value.toString());
    }

    /**
     * The first item that the matcher accepts, or null.
     */
    public static <T> T find(List<T> items, Matcher matcher) {
        for (T item : items) {
            if (Boolean.TRUE.equals(matcher.matches(item))) {
                return item;
            }
        }
        return null;
    }

    // endregion

    // region File names

    /**
     * The extension with its dot ("a.b.txt" gives ".txt"), or "" if the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf(File.separatorChar) ? "" : name.substring(dot);
    }

    public static boolean hasExtension(String name) {
        return getExtension(name).length() > 1;
    }

    /**
     * The name without its last extension ("a.b.txt" gives "a.b").
     */
    public static String stripExtension(String name) {
        return name.substring(0, name.length() - getExtension(name).length());
    }

    /**
     * Replaces the extension, or adds it if the name has none; the dot may be left out.
     */
    public static String changeExtension(String name, String extension) {
        return stripExtension(name) + (extension.startsWith(".") ? extension : "." + extension);
    }

    // endregion

    // region Files

    public static String readText(File file) throws IOException {
        String text = new String(readBytes(file), StandardCharsets.UTF_8);
        // A byte-order mark is not part of the text.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    public static void writeText(File file, String text) throws IOException {
        writeText(text, file);
    }

    public static void writeText(String text, File file) throws IOException {
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        return readFully(file).toByteArray();
    }

    public static ByteArrayOutputStream readFully(File file) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = new FileInputStream(file)) {
            copy(input, output);
        }
        return output;
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            copy(input, output);
        }
    }

    /**
     * As copyFile, but a failure is thrown unchecked.
     */
    public static void copy(File source, File target) {
        try {
            copyFile(source, target);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the data gzip-compressed to the stream.
     */
    public static void compress(OutputStream output, byte[] data) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        gzip.write(data);
        gzip.finish();
    }

    /**
     * Writes the gunzipped content of source to target.
     */
    public static void decompress(File source, File target) throws IOException {
        try (InputStream raw = new FileInputStream(source);
             InputStream input = new GZIPInputStream(raw);
             OutputStream output = new FileOutputStream(target)) {
            copy(input, output);
        }
    }

    /**
     * Deletes the file, or the directory with everything in it when recursive is true. False if
     * the file is still there afterwards.
     */
    public static boolean delete(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        return file.delete() || !file.exists();
    }

    public static void createDirectory(File directory) {
        directory.mkdirs();
    }

    /**
     * The files (not directories) directly inside the directory; none if it is missing.
     */
    public static ArrayList<File> listFiles(File directory) {
        ArrayList<File> files = new ArrayList<>();
        File[] entries = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isFile()) {
                    files.add(entry);
                }
            }
        }
        return files;
    }

    // endregion

    // region Notifications and logs

    /**
     * Posts the notification on the app's channel, replacing any earlier one with the same id.
     */
    public static void showNotification(int id, Notification notification) {
        Context context = BaseApplication.appContext;
        android.app.Notification built = new NotificationCompat.Builder(context, "firsttouch_channel")
                .setSmallIcon(DrawableIds.ic_stat_alert)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setTicker(notification.getTickerText())
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, built);
    }

    /**
     * The archived log files, or null if there is no archive directory.
     */
    public static File[] getLogFiles() {
        return FileLogger.getArchiveDirectory().listFiles();
    }

    /**
     * Opens the user's mail app with the files attached. The files are copied to "attachments" in
     * the cache directory first, which the app's FileProvider ("<package>.fileprovider") shares.
     */
    public static void sendEmail(Activity activity, String recipient, String subject, String body, File[] attachments) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        if (recipient != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        File shared = new File(activity.getCacheDir(), "attachments");
        createDirectory(shared);
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : attachments) {
            File copy = new File(shared, file.getName());
            copyFile(file, copy);
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    // endregion
}
