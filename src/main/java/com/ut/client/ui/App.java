/*
 * Sets up process-wide services when the application starts: onCreate stores the singleton, sets
 * the storage cache root, then configures the Fresco image pipeline, a shared HTTP client, social
 * platform credentials and Tencent statistics, in that order, and finally installs an empty
 * StrictMode VM policy. The singleton lets static helpers reach this object. getCache and
 * reloadCache keep one object in proxyCache, built lazily with default settings or rebuilt on
 * demand under the storage caches directory. Fresco gets a fixed 30 MB bitmap memory cache and two
 * disk caches under one base folder.
 */
package com.ut.client.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.a.a.i;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.a.b_2;
import com.umeng.socialize.PlatformConfig;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class App extends MultiDexApplication {

    /**
     * Null until onCreate runs; getInstance and registerLifecycleCallbacks read it, so calling
     * them earlier yields null or a NullPointerException.
     */
    private static App instance;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, used in initFresco as both the bitmap memory cache
     * limit and its eviction queue limit.
     */
    private static int MEMORY_CACHE_SIZE = 30 * 1024 * 1024;
    /**
     * Shared through reloadCache: created on first use and replaced only when a reload is
     * requested.
     */
    private i proxyCache;
    public static boolean enabled = true;
    
    public static App getInstance() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step because initFresco and initStatistics pass instance as the
        // Context.
        instance = this;
        //公共目录创建
        StorageFileUtils.setCacheRoot(instance);
        //图片加载
        initFresco();
        //网络请求配置
        initHttpClient();
        //第三方SDK
        initSocialSdks();
        //统计
        initStatistics();
    
        //设置空的VmPolicy，之后对builder的修改不再生效
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            builder.detectFileUriExposure();
    }
    
    /**
     * 统计sdk
     */
    private void initStatistics() {
        // Debug output of the statistics SDK is turned off, then lifecycle callbacks are
        // registered on this application.
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this);
        // When getChannel returns an empty value nothing is logged or set; otherwise getChannel is
        // called again for the log line and for the install channel.
        if (!StringUtils.isEmpty(StringUtils.getChannel(instance))) {
            Logger.logError("channel: " + StringUtils.getChannel(instance));
            StatConfig.setInstallChannel(instance, StringUtils.getChannel(instance));
        }
    }
    
    /**
     * 初始化第三方SDK
     */
    private void initSocialSdks() {
        //友盟appkey
        b_2.a(this, "YOUR_UMENG_APP_KEY", "umeng", 1, "");
        // WeChat, Sina Weibo and QQ Zone each get their credentials here; Weibo also takes a
        // redirect address as its third argument.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        
        b_2.a(false);
    }
    
    public static i getCache(Context context) {
        return reloadCache(context, false);
    }
    
    public static i reloadCache(Context context, boolean reLoad) {
        // getApplicationContext must return this App, otherwise the cast throws
        // ClassCastException; working on the application object means every caller shares one
        // proxyCache.
        App app = (App) context.getApplicationContext();
        if (reLoad) {
            // A reload always builds a new object under StorageFileUtils.getCachesDir() and
            // replaces the stored reference, even if one already exists.
            app.proxyCache = app.buildCacheAt(StorageFileUtils.getCachesDir());
            return app.proxyCache;
        } else {
            // Without a reload, the first call builds the default object and stores it; later
            // calls return that same one, so two getCache calls give identical references.
            i cache = app.proxyCache != null ? app.proxyCache : app.buildDefaultCache();
            app.proxyCache = cache;
            return cache;
        }
    }
    
    private i buildDefaultCache() {
        // 1024L * 1024 * 1024 is 1,073,741,824, computed as a long; buildCacheAt passes the same
        // number and differs only by adding a directory.
        return new i.a_2(this)
                .a(1024L * 1024 * 1024)
                .a();
    }
    
    private i buildCacheAt(String cacheDir) {
        return new i.a_2(this)
                .a(1024L * 1024 * 1024)
                .a(new File(cacheDir))
                .a();
    }
    
    private void initFresco() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MEMORY_CACHE_SIZE,                // 内存缓存中总图片的最大大小,以字节为单位。现在是30M
                Integer.MAX_VALUE,                      // 内存缓存中图片的最大数量。
                MEMORY_CACHE_SIZE,                // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                      // 内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE);                     // 内存缓存中单个图片的最大大小。
        // The supplier returns one fixed instance, so the memory cache limits never change after
        // startup.
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {

            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        
        // All Fresco disk caches live under a fresco/ folder inside the storage base dir; mkdir
        // creates only that last segment, so the base dir must already exist.
        String baseDir = StorageFileUtils.getBaseDir() + "fresco/";
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdir();
        }
        
        // The small-image and main caches share the same base path but use different folder names,
        // so their files stay apart; each limit steps down as free disk space falls, here 100,
        // then 50, then 20 MB.
        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(instance)
                .setBaseDirectoryPath(file) //缓存图片基路径
                .setBaseDirectoryName("smallDiskCacheConfig") //文件夹名
                .setMaxCacheSize(100 * 1024 * 1024)//默认缓存的最大大小。
                .setMaxCacheSizeOnLowDiskSpace(50 * 1024 * 1024)//缓存的最大大小,使用设备时低磁盘空间。
                .setMaxCacheSizeOnVeryLowDiskSpace(20 * 1024 * 1024)//缓存的最大大小,当设备极低磁盘空间
                .build();
        //二级缓存
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(instance)
                .setBaseDirectoryPath(file) //缓存图片基路径
                .setBaseDirectoryName("normalDiskCacheName") //文件夹名
                .setMaxCacheSize(500 * 1024 * 1024)//默认缓存的最大大小。
                .setMaxCacheSizeOnLowDiskSpace(150 * 1024 * 1024)//缓存的最大大小,使用设备时低磁盘空间。
                .setMaxCacheSizeOnVeryLowDiskSpace(60 * 1024 * 1024)//缓存的最大大小,当设备极低磁盘空间
                .build();
        
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops the alpha channel; the no-op
        // trimmable registry means system memory-trim events are not passed on to the caches.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttpClient)
                .setDownsampleEnabled(true)
                .setRequestListeners(listeners)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier)
                //小图片缓存
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig)
                //主存储文件目录的缓存
                .setMainDiskCacheConfig(diskCacheConfig)
                
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                
                .setResizeAndRotateEnabledForNetwork(true)
                
                .setDownsampleEnabled(true)
                .build();
        // Must run after the config is built and before any image is loaded through Fresco.
        Fresco.initialize(this, config);
    }
    
    private void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads and writes may each take up to 60 s, while establishing a connection gives up
        // after 10 s.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        
        // Limiting protocols to HTTP/1.1 keeps OkHttp from negotiating HTTP/2.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        
        com.d.a.j.a_2 headers = new com.d.a.j.a_2();
        
        // Two fixed key/value pairs, a platform marker and an app key, are placed in the headers
        // object that the chain below receives.
        headers.a("User-Agent-Platform", "android");
        headers.a("UT-App-Key", "YOUR_UT_APP_KEY");
        
        // The client built above, carrying the timeouts and protocol limit, is passed into this
        // chain together with the application, the NO_CACHE constant and the headers object.
        com.d.a.b_2.a().a(this).a(builder.build()).a(com.d.a.b.b_2.NO_CACHE).a(-1L).a(0).a(headers);
    }
    
    public static void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Goes through the static instance, so it works only after onCreate has assigned it.
        App.getInstance().registerActivityLifecycleCallbacks(callbacks);
    }
}
