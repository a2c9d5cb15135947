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

/**
 * Makes the small JPEG thumbnail of a local image file (at most THUMBNAIL_SIZE pixels on its longer side) in
 * the app's cache ("thumbnails" folder), for example again after the file was rotated. The media row keeps its
 * "file://" uri; the thumbnail file is a cache beside it.
 */
public class ThumbnailUtility {

    public static final int THUMBNAIL_SIZE = 256;

    private ThumbnailUtility() {
    }

    /** Writes the thumbnail of the file at path and returns the thumbnail's path; throws when it can't. */
    public static String generateThumbnail(Context context, String path, int source) throws IOException {
        if (path == null) {
            throw new IOException("No path");
        }
        Bitmap decoded = decodeSampled(path, THUMBNAIL_SIZE, false);
        if (decoded == null) {
            throw new IOException("Not a decodable image: " + path);
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(decoded.getWidth(), decoded.getHeight()));
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap thumbnail = Bitmap.createScaledBitmap(decoded, width, height, true);

        File dir = new File(context.getCacheDir(), "thumbnails");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File out = new File(dir, Integer.toHexString(new File(path).getAbsolutePath().hashCode()) + "_"
                + new File(path).getName() + ".jpg");
        writeAndRecycle(thumbnail, decoded, Bitmap.CompressFormat.JPEG, 85, out);
        // The grid shows the "file://" uri through Universal Image Loader: drop its copies of the old picture.
        if (ImageLoader.getInstance().isInited()) {
            String uri = Constants.SD_CARD_URL + path;
            MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
        }
        return out.getAbsolutePath();
    }

    /**
     * Decodes the image at path, halved (inSampleSize) as long as its longer side, or its shorter one when
     * bySmallerSide, stays at least minSide; null when the file can't be read or decoded.
     */
    public static Bitmap decodeSampled(String path, int minSide, boolean bySmallerSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int side = bySmallerSide ? Math.min(bounds.outWidth, bounds.outHeight)
                : Math.max(bounds.outWidth, bounds.outHeight);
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
