package com.obvoTo.androidapp.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obvoTo.androidapp.constant.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Image helpers of the gallery: decoding, writing, and showing a changed picture again. */
public class ThumbnailUtility {

    private ThumbnailUtility() {
    }

    /**
     * Makes the grid show the picture at path as it is now (for example after a rotation): the "file://" uri is
     * shown through Universal Image Loader, so its cached copies of the old picture are dropped.
     */
    public static void generateThumbnail(Context context, String path, int source) {
        if (ImageLoader.getInstance().isInited()) {
            String uri = Constants.SD_CARD_URL + path;
            MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
        }
    }

    /**
     * Decodes the image at path, halved (inSampleSize) as long as its shorter side stays at least minSide; null
     * when the file can't be read or decoded.
     */
    public static Bitmap decodeSampled(String path, int minSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        return decode(path, options);
    }

    /** Writes result to out in that format, then recycles result and the bitmap it was made from. */
    public static void writeAndRecycle(Bitmap result, Bitmap source, Bitmap.CompressFormat format, int quality,
                                       File out) throws IOException {
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!result.compress(format, quality, stream)) {
                throw new IOException("Encoding failed");
            }
        } finally {
            if (result != source) {
                result.recycle();
            }
            source.recycle();
        }
    }

    /**
     * BitmapFactory.decodeFile through a stream this class closes itself (null when the file can't be read or
     * decoded); with options.inJustDecodeBounds only the size is filled in.
     */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
