/*
 * Shows a remote image in an ImageView through Universal Image Loader, initialising the global
 * loader on first use with its default configuration.
 */
package com.belvetia.bloodpressuretv.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoadImageUtil {

    /**
     * Loads url into imageView with Universal Image Loader, cached in memory and on disk. The
     * drawable loadingResId shows while it loads and stays if the URL is empty or fails.
     */
    public static void displayImage(String url, ImageView imageView, Context context,
            int loadingResId) {
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. It is initialised once with the application
        // context, and later calls reuse that setup.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // The same placeholder is used while loading, for an empty URL and on failure, so the view
        // never goes blank.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingResId)
                .showImageForEmptyUri(loadingResId)
                .showImageOnFail(loadingResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Loading is asynchronous. The call returns at once and the image is set on the UI thread
        // when it arrives.
        loader.displayImage(url, imageView, options);
    }
}
