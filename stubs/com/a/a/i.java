// Stand-in for the video proxy cache written com.a.a.i (AndroidVideoCache-like): getProxyUrl returns the cached
// file of a url when it is complete; otherwise it returns the url itself (played from the network) and caches
// the file in the background. The cache is trimmed to its maximum size, least recently used first.
package com.a.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class i {
    private static final String TAG = "VideoCache";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VideoCache");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private i(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        cacheRoot.mkdirs();
    }

    /**
     * Unlike AndroidVideoCache, which hands back a local proxy address that streams and caches at
     * once, an uncached url is returned unchanged here, so the player reads the network while a
     * second download fills the cache. A cached file comes back as a bare absolute path rather
     * than a file URI.
     */
    public String getProxyUrl(String url) {
        final File cached = new File(cacheRoot, name(url));
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        if (url.startsWith("http") && loading.add(url)) {
            final String source = url;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch(source, cached);
                        trim();
                    } catch (IOException e) {
                        Log.w(TAG, "caching " + source + " failed", e);
                    } finally {
                        loading.remove(source);
                    }
                }
            });
        }
        return url;
    }

    private void fetch(String url, File target) throws IOException {
        File part = new File(target.getPath() + ".download");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot store " + target);
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxCacheSize && !file.getName().endsWith(".download")) {
                file.delete();
            }
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String ext = "";
            String path = url.split("[?#]")[0];
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
                ext = path.substring(dot);
            }
            return String.format("%032x", new BigInteger(1, digest)) + ext;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builder */
    public static final class a_2 {
        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;

        public a_2(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        /** maxCacheSize(bytes) */
        public a_2 a(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        /** cacheDirectory(dir) */
        public a_2 a(File cacheDirectory) {
            this.cacheRoot = cacheDirectory;
            return this;
        }

        /** build() */
        public i a() {
            return new i(cacheRoot, maxCacheSize);
        }
    }
}
