package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader used by the image loader.
 */
public class ImageLoaderVega extends BaseImageDownloader {

    public ImageLoaderVega(Context context) {
        super(context);
    }
}
