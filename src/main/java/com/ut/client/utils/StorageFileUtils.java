/*
 * Resolves the app's working folders from a root path computed once and kept in a static field,
 * creating each folder on every request. It also offers file helpers built on one private text
 * reader and one private stream copier: reading and writing text, copying, deleting, size totals,
 * saving bitmaps, unpacking zips and turning content uris into file paths. Most errors are logged
 * through Logger and reported as "", null or false; unzip and unzipRenamed throw IOException
 * instead.
 */
package com.ut.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ut.client.model.Music;
import com.ut.client.ui.App;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders (all paths end in "/") and file helpers. The folders lie under the app's
 * external files folder, or its internal one when there is no external storage.
 */
public class StorageFileUtils {

    /**
     * Absolute root path ending in "/", set by setCacheRoot; every folder getter prefixes it.
     */
    private static String cacheRoot;

    /**
     * getExternalFilesDir(null) returns null when shared storage is not available, so internal
     * storage is the fallback.
     */
    public static void setCacheRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        cacheRoot = dir.getAbsolutePath() + "/";
    }

    /**
     * If setCacheRoot was never called, the root is set here from the App instance. mkdirs runs on
     * every call and its result is ignored, so an existing folder is fine and the path is returned
     * either way.
     */
    private static String dir(String name) {
        if (cacheRoot == null && App.getInstance() != null) {
            setCacheRoot(App.getInstance());
        }
        String path = cacheRoot + name;
        new File(path).mkdirs();
        return path;
    }

    public static String getBaseDir() {
        return dir("");
    }

    public static String getMakerDir() {
        return dir("maker/");
    }

    public static String getPicsDir() {
        return dir("pics/");
    }

    public static String getMusicDir() {
        return dir("music/");
    }

    public static String getCachesDir() {
        return dir("caches/");
    }

    public static String getZipsDir() {
        return dir("zips/");
    }

    public static String getTempDir() {
        return dir("temp/");
    }

    public static String getApkDir() {
        return dir("apk/");
    }

    public static String getVideosDir() {
        return dir("videos/");
    }

    public static String getFontsDir() {
        return dir("fonts/");
    }

    /**
     * Total size of the cleanable folders, e.g. "0.0Byte" or "12.3MB".
     */
    public static String getCacheSize() {
        // The apk, videos and fonts folders are not counted. Calling the getters here also creates
        // any missing folder, which then adds 0.
        long size = sizeOf(new File(getMakerDir())) + sizeOf(new File(getPicsDir()))
                + sizeOf(new File(getMusicDir())) + sizeOf(new File(getCachesDir()))
                + sizeOf(new File(getZipsDir())) + sizeOf(new File(getTempDir()));
        String[] units = {"Byte", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 12,900,000
        // bytes becomes 12597.7 KB and then 12.3MB; the unit guard keeps a terabyte or more in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f", value) + units[unit];
    }

    /**
     * A file counts its length and a folder sums its children recursively. listFiles gives null
     * for a missing path or an unreadable folder, which counts as 0.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. Child failures are
     * ignored, and only the result for the top file is returned.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The whole file as text, or "" when it cannot be read.
     */
    public static String readFileText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Logger.logError("readFileText " + path + ": " + e.getMessage());
            return "";
        }
    }

    public static String readRawResource(int resId) {
        try {
            return readStream(App.getInstance().getResources().openRawResource(resId));
        } catch (IOException e) {
            Logger.logError("readRawResource: " + e.getMessage());
            return "";
        }
    }

    /**
     * Reads as UTF-8 line by line and joins the lines with \n, so every line ending becomes \n and
     * a final line break is dropped. Closing the reader also closes the stream it was given.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } finally {
            closeQuietly(reader);
        }
        return builder.toString();
    }

    /**
     * Overwrites any existing file; failures are only logged.
     */
    public static void writeTextFile(String text, String dirPath, String fileName) {
        new File(dirPath).mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dirPath, fileName), false);
            writer.write(text);
        } catch (IOException e) {
            Logger.logError("writeTextFile: " + e.getMessage());
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Append mode creates the file when it is missing, but not its folder; a missing folder ends
     * in a logged IOException.
     */
    public static void appendLine(String path, String line) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, true);
            writer.write(line + "\n");
        } catch (IOException e) {
            Logger.logError("appendLine: " + e.getMessage());
        } finally {
            closeQuietly(writer);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Any IOException from opening or copying is logged and gives false; an existing target is
     * overwritten.
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(sourcePath);
            return copyStream(in, new File(targetPath));
        } catch (IOException e) {
            Logger.logError("copyFile: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Does not close in, which stays owned by the caller. It copies in 8 KB chunks until read
     * returns -1, so a ZipInputStream yields only its current entry.
     */
    private static boolean copyStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(out);
        }
        return true;
    }

    /**
     * Deletes the file if present and creates it empty.
     */
    public static void recreateFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Logger.logError("recreateFile: " + e.getMessage());
        }
    }

    /**
     * A file path for a picked uri: the file itself for file:// and for media with a known file,
     * otherwise a copy in the temp folder.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri, or one without a scheme, is already a path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column and uses the path only if a file exists there;
            // otherwise the content is copied to the temp folder below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Logger.logError("getPathFromUri: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Characters other than letters, digits, dot, underscore and hyphen become "_", and
            // the millisecond prefix keeps names apart; for example, the segment "image:42" gives
            // millis_image_42.
            String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
            File target = new File(getTempDir(), System.currentTimeMillis() + "_" + name);
            copyStream(in, target);
            return target.getAbsolutePath();
        } catch (Exception e) {
            Logger.logError("getPathFromUri: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Lists audio flagged as music on external storage, in the provider's default order, with the
     * duration in milliseconds. A null cursor gives an empty list.
     */
    public static List<Music> queryLocalMusic(Context context) {
        List<Music> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setName(cursor.getString(0));
                music.setPath(cursor.getString(1));
                music.setDuration(cursor.getLong(2));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        // The format follows the file name: ".png" in any letter case gives PNG, and anything else
        // gives JPEG.
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return saveBitmapWithFormat(bitmap, bitmap.getWidth(), bitmap.getHeight(), dirPath, fileName, format);
    }

    public static String saveBitmapToPath(Bitmap bitmap, String path) {
        File file = new File(path);
        // Splits a full path into folder and name; the folder gets a trailing "/", which new
        // File(dir, name) would join correctly either way.
        return saveBitmap(bitmap, file.getParent() + "/", file.getName());
    }

    public static String saveBitmapScaled(Bitmap bitmap, int width, int height, String dirPath, String fileName) {
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return saveBitmapWithFormat(bitmap, width, height, dirPath, fileName, format);
    }

    /**
     * Writes the bitmap, scaled to width x height when it has another size, to dirPath+fileName
     * and returns that path, or null when it cannot be written.
     */
    public static String saveBitmapWithFormat(Bitmap bitmap, int width, int height, String dirPath, String fileName, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        new File(dirPath).mkdirs();
        Bitmap output = bitmap;
        // Scales only when both target sizes are positive and differ from the bitmap's own size.
        // saveBitmap passes the bitmap's own size, so it never scales.
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            output = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File file = new File(dirPath, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 matters for JPEG; PNG is lossless and ignores it.
            output.compress(format, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logError("saveBitmap " + file + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(out);
            // Only the scaled copy made here is recycled; the caller's bitmap stays usable.
            if (output != bitmap) {
                output.recycle();
            }
        }
    }

    public static void unzip(File zipFile, String targetDir) throws IOException {
        unzipRenamed(zipFile, targetDir, false);
    }

    /**
     * Unpacks the zip into targetDir. With rename, every file takes the zip's own name with its
     * own extension (a font zip "a.zip" holding "x.ttf" gives "a.ttf").
     */
    public static void unzipRenamed(File zipFile, String targetDir, boolean rename) throws IOException {
        String zipName = zipFile.getName();
        int dot = zipName.lastIndexOf('.');
        // For example, "font1.zip" gives the base "font1"; a name with no dot, or whose only dot
        // is its first character, is kept whole.
        String baseName = dot > 0 ? zipName.substring(0, dot) : zipName;
        File target = new File(targetDir);
        target.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                // With rename, the entry's folders are dropped, so every file lands directly in
                // targetDir.
                if (rename && !entry.isDirectory()) {
                    String fileName = name.substring(name.lastIndexOf('/') + 1);
                    // Hidden files and entries under __MACOSX are skipped so they cannot overwrite
                    // the renamed file. Remaining files with the same extension still overwrite
                    // each other, and the last one wins.
                    if (fileName.startsWith(".") || name.startsWith("__MACOSX")) {
                        continue;
                    }
                    int extDot = fileName.lastIndexOf('.');
                    name = baseName + (extDot >= 0 ? fileName.substring(extDot) : "");
                }
                File out = new File(target, name);
                // Without rename, folder entries become folders. copyStream also creates parents,
                // so files still unpack when their folder entry is absent.
                if (entry.isDirectory()) {
                    if (!rename) {
                        out.mkdirs();
                    }
                } else {
                    copyStream(in, out);
                }
            }
        } finally {
            closeQuietly(in);
        }
    }
}
