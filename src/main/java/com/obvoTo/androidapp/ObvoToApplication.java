/*
 * Sets up the process-wide ImageLoader singleton as the application starts, before any activity is
 * created.
 */
package com.obvoTo.androidapp;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The application: sets up Universal Image Loader once, before any screen displays an image.
 */
public class ObvoToApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
    }

    private void initImageLoader() {
        // Decode threads run below normal priority so they yield to the UI thread. LIFO order
        // serves the most recent display requests first, which during a fast scroll are the cells
        // now on screen. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, and its
        // files are named by an MD5 hash of the image URI.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // MediaContentRecyclerAdapter checks isInited before each displayImage and clears the cell
        // instead when this has not run.
        ImageLoader.getInstance().init(configuration);
    }
}
