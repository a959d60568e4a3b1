/*
 * Sets up process-wide state when the application starts. onCreate stores a static instance and
 * initialises the network status, error codes and both request classes, then records the heap
 * class, package name and base URL in static fields. Device class and heap size then shape the
 * Universal Image Loader caches. A Timer can repeatedly download a sample URL on a background task
 * every 30 seconds, and getNetWorkStatus runs the same download once.
 */
package vn.com.mimenix.projectbase;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.device.yearclass.YearClass;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.network.ErrorCode;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import calnozo.vega.com.vn.calnozo.home.NativeNetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.ImageLoaderVega;
import vn.com.mimenix.projectbase.util.VegaImageDecoder;

public class ApplicationBase extends MultiDexApplication {
    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static ApplicationBase instantBase;
    /**
     * The default of 32 is replaced in onCreate by the ActivityManager memory class, in megabytes.
     */
    public static int maxHeap = 32;
    public static boolean isLowDevice = false;
    public static String baseUrl;
    public static String packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        instantBase = this;
        NativeNetworkStatusReceiver.getNetworkStatus(this);
        ErrorCode.initErrorCode(this);
        VegaRequestV1.initBaseField(this);
        VegaRequest.initBaseField(this);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        maxHeap = am.getMemoryClass();
        packageName = getApplicationContext().getPackageName();
        baseUrl = getString(R.string.base_url);
        NewApiBase.initMethodNotListenTimeout(this);
        // The order matters: maxHeap and isLowDevice must be set before initImageLoader, because
        // the cache scale and the size limits for low-end devices depend on them.
        initDeviceType();
        initImageLoader();
        initConnectionManager();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex in attachBaseContext, which runs before onCreate.
        MultiDex.install(this);
    }


    private void initDeviceType() {
        int deviceClass = YearClass.get(getApplicationContext());
        // Year class 2013 or later clears the flag, and 2011 to 2012 sets it. Anything at or below
        // 2010, including an unknown class, keeps the current value, false by default.
        if (deviceClass >= YearClass.CLASS_2013)
            ApplicationBase.isLowDevice = false;
        else if (deviceClass > YearClass.CLASS_2010)
            ApplicationBase.isLowDevice = true;
    }

    protected boolean isEnableCrashlytic() {
        return true;
    }

    @SuppressWarnings("deprecation")
    public static ApplicationBase getApplicationInstant() {
        return instantBase;
    }

    public boolean isMethod401And0isSame(String url, Map<String, String> body) {
        return false;
    }

    protected void initSomeConstant() {
        ConstantBase.APP_IS_KILLED += getPackageName();
    }

    protected int getHeapDefault() {
        return 64;
    }

    protected void initImageLoader() {
        // Integer division, clamped to at least 1. For example, a default of 64 with a memory
        // class of 32 gives 2, so the disk cache is 25 MB. A memory class of 128 gives 0, which is
        // clamped to 1 for a 50 MB cache.
        int scale = getHeapDefault() / maxHeap;
        if (scale < 1)
            scale = 1;
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // A given disk cache makes the image loader ignore diskCacheSize and diskCacheFileCount,
        // so the cache itself keeps those limits; as in the image loader, it is unlimited when the
        // folder can't be opened.
        DiskCache diskCache;
        try {
            // The arguments are the cache folder, no reserve folder, hash-based file names, a byte
            // limit and a limit of 100 files.
            diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024 / scale, 100);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(new VegaImageDecoder(false))
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .imageDownloader(new ImageLoaderVega(this))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) // 2Mb
                .memoryCacheSize(2 * 1024 * 1024) // 2Mb
                .memoryCacheSizePercentage(13)
                .diskCache(diskCache)
                .diskCacheSize(50 * 1024 * 1024 / scale)
                .diskCacheFileCount(100);
        if (isLowDevice) {
            // On low-end devices, decoded images are capped at 480/scale by 800/scale, for example
            // 240 by 400 when scale is 2, both in memory and before saving to disk.
            config.memoryCacheExtraOptions(480 / scale, 800 / scale)
                    .diskCacheExtraOptions(480 / scale, 800 / scale, null);
        }
        ImageLoader.getInstance().init(config.build());
        // Library logging is turned off after initialisation.
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

    @Override
    public void onTerminate() {
        stopNetWorkListen();
        super.onTerminate();
    }

    private void initConnectionManager() {

    }

    private GetSamplingTimerTask mTimerTask;
    private Timer mTimer;

    private String mSampleDataUrl;

    public void startSampling() {

    }

    public void stopSampling() {
    }

    public void startNetWorkListen(String url) {
        // A null URL falls back to the sample_data_url resource. The URL is stored even when the
        // timer is already running, and each tick reads it again, so later samples use the new
        // address.
        if (url == null) {
            mSampleDataUrl = getResources().getString(R.string.sample_data_url);
        } else mSampleDataUrl = url;
        // Only one timer exists at a time, so a second call just changes the URL. The first sample
        // runs immediately, then every 30000 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new GetSamplingTimerTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 30000);//decalre every 30s
            isNetWorkLisening = true;
        }
    }

    public void stopNetWorkListen() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            isNetWorkLisening = false;
            // Clearing the reference lets a later startNetWorkListen create a fresh timer, since a
            // cancelled Timer cannot be rescheduled.
            mTimer = null;
        }
    }

    public void getNetWorkStatus() {
        // A single sample that runs regardless of whether the timer is active.
        new GetSamplingData(true).execute();
    }

    private class GetSamplingTimerTask extends TimerTask {

        @Override
        public void run() {
            // Each tick starts a new download task.
            new GetSamplingData(false).execute();
        }
    }


    /**
     * True while the timer is scheduled; read through isNetWorkListening.
     */
    private boolean isNetWorkLisening = false;

    private class GetSamplingData extends AsyncTask<String, Void, String> {
        /**
         * Set to true by getNetWorkStatus and to false by the timer.
         */
        boolean isUseOneTime;

        public GetSamplingData(boolean one) {
            isUseOneTime = one;
        }

        @Override
        protected void onPreExecute() {
            startSampling();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Reads and discards the whole response in 1 KB chunks; only success or failure is
                // logged, and the result is always null. A malformed URL is an IOException, so it
                // lands in the same catch.
                URL url = new URL(mSampleDataUrl);
                // Open a connection to that URL.
                URLConnection ucon = url.openConnection();

                // Caches are disabled so every sample goes to the network.
                ucon.setUseCaches(false);
                ucon.connect();
                // Define InputStreams to read from the URLConnection.
                InputStream is = ucon.getInputStream();
                try {

                    byte[] buffer = new byte[1024];
                    while (is.read(buffer) != -1) {
                    }
                } finally {
                    // The stream is closed in finally even when a read fails.
                    is.close();
                }
                Log.e("ping", "ping ");
            } catch (IOException e) {
                Log.e("error", "Error while testing sample.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            stopSampling();
            if (isUseOneTime) {
                final Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public static final String NETWORK_QUALITY_STATUS = "network_quality_status";

    public boolean isNetWorkListening() {
        return isNetWorkLisening;
    }
}
