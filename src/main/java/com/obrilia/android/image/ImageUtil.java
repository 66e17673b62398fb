/*
 * Decodes, downsamples, rotates, re-encodes and reshapes Android bitmaps, and also offers dp/pixel
 * conversion and view-sizing helpers. The thumbnail methods first decode only the image bounds and
 * turn the requested limits into a sample size through computeSampleSize. They then retry the full
 * decode with growing sample sizes until one succeeds, logging and swallowing OutOfMemoryError
 * along the way. Files are rewritten in place through writeBitmap, which stages into a ".tmp"
 * sibling when the target already exists. Methods that take a content Uri first copy its stream to
 * a local file, then pass that path to the file-based thumbnail and rotation methods, using the
 * screen size from ApplicationHelper as the default limits.
 */
package com.obrilia.android.image;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.obrilia.android.core.ApplicationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DataDirectory;
import unnamed.FileUtils;
import unnamed.LogUtils;

/**
 * Holds no instance state; every member shown is static, so no call order is required beyond what
 * each method documents.
 */
public class ImageUtil {

    /**
     * Sentinel -1: BitmapFactory leaves outWidth and outHeight at -1 when a bounds decode cannot
     * read the header, and computeInitialSampleSize reads the same value as "no limit" for either
     * bound.
     */
    private static final int UNCONSTRAINED = -1;

    private static final float FACTOR = 0.4f;

    public static final String PNG = "PNG";

    public static final String GIF = "GIF";

    public static final String JPG = "JPG";

    /**
     * Default quality handed to writeBitmap; for JPEG it sets the lossy level, while the platform
     * ignores quality for PNG.
     */
    public static final int COMPRESS_RATE = 80;

    /**
     * Encodes losslessly as PNG at quality 100, so the size depends on image content rather than
     * COMPRESS_RATE, and the whole encoding is held in memory.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();

    }

    /**
     * Uses the BitmapDrawable constructor without Resources, so the drawable is sized with the
     * default density rather than the display's.
     */
    public static Drawable Bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Works only for BitmapDrawable instances; any other Drawable subclass throws
     * ClassCastException at the cast.
     */
    public static Bitmap Drawable2Bitmap(Drawable drawable) {

        return ((BitmapDrawable) drawable).getBitmap();

    }

    /**
     * Returns pixels row by row as packed ARGB ints with a stride equal to the width, so pixel (x,
     * y) sits at index y * w + x; a 100x50 bitmap yields 5000 entries.
     */
    public static int[] bitmapToIntArray(Bitmap b) {

        int w = b.getWidth(), h = b.getHeight();

        int[] rgbArray = new int[w * h];

        b.getPixels(rgbArray, 0, w, 0, 0, w, h);

        return rgbArray;

    }

    /**
     * The smaller argument becomes the minimum side length and the product of the two becomes the
     * pixel budget, so screen width 1080 and height 1920 give side 1080 and budget 2,073,600.
     * Throws for an empty array, an unreadable header, or when every sample size tried fails.
     */
    public static Bitmap byteToBitmapThumb(byte[] byteArray,
                                           int destMaxWidthOrHeight, int destTotalPixels)
            throws Exception {

        if (byteArray.length == 0) {

            throw new Exception("invalid  byteArray");

        }

        int destMaxWidthOrHeight0 = Math.min(destMaxWidthOrHeight,
                destTotalPixels);

        int destTotalPixels0 = destMaxWidthOrHeight * destTotalPixels;

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before any large allocation.
        tmpOptions.inJustDecodeBounds = true;

        Bitmap tmp = BitmapFactory.decodeByteArray(byteArray, 0,

                byteArray.length, tmpOptions);

        // A header that cannot be read leaves a dimension at -1; mCancel is also checked in case
        // the decode was cancelled.
        if (tmpOptions.mCancel || tmpOptions.outWidth == UNCONSTRAINED
                || tmpOptions.outHeight == UNCONSTRAINED) {

            throw new Exception("decodeByteArray to bitmap failed");

        }

        int beSample = computeSampleSize(tmpOptions, destMaxWidthOrHeight0,
                destTotalPixels0);

        // The retry window runs from the computed sample size up to at least 20; if beSample
        // already exceeds 20, only that one size is tried.
        int testInSampleSize = Math.max(beSample, 20);

        tmpOptions.inJustDecodeBounds = false;
        tmpOptions.inDither = false;
        tmpOptions.inPreferredConfig = Config.ARGB_8888;

        Bitmap resultBitmap = null;

        // Each pass decodes smaller than the last. OutOfMemoryError and other failures are only
        // logged so the next size can be tried, and the first non-null bitmap ends the loop.
        for (int i = beSample; i <= testInSampleSize; i++) {

            try {

                tmpOptions.inSampleSize = i;

                resultBitmap = BitmapFactory.decodeByteArray(byteArray, 0,

                        byteArray.length, tmpOptions);

                if (resultBitmap != null) {

                    break;

                }

            } catch (OutOfMemoryError e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Exception e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Throwable e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            }

        }

        if (null == resultBitmap) {

            throw new Exception("decodeByteArray Failed");

        }

        return resultBitmap;

    }

    /**
     * Uses the screen width and height as limits, then rewrites filePath with the rotated
     * thumbnail.
     */
    public static boolean compressFileAndRotateToBitmapThumb(String filePath,

                                                             int orientation) {

        return compressFileAndRotateToBitmapThumb(filePath,

                ApplicationHelper.getScreenWidth(),

                ApplicationHelper.getScreenHeight(), orientation);

    }

    /**
     * Returns false only when no thumbnail could be produced. By then compressFileToBitmapThumb
     * has already replaced the source with the downsampled version, and the rotated result is
     * written over it again at COMPRESS_RATE.
     */
    public static boolean compressFileAndRotateToBitmapThumb(String filePath,

                                                             int destMaxWidthOrHeight, int destTotalPixels, int orientation) {

        Bitmap bitmap = compressFileToBitmapThumb(filePath,

                destMaxWidthOrHeight, destTotalPixels);

        if (bitmap == null) {

            return false;

        }

        // rotateBitmap hands back the same object for 0 degrees or when rotation fails, so bitmap
        // and rotated may be one instance.
        Bitmap rotated = rotateBitmap(bitmap, orientation);

        // writeBitmap picks PNG only for a ".png" suffix; any other path is written as JPEG,
        // whatever the source format was.
        writeBitmap(filePath, rotated, COMPRESS_RATE);

        bitmap.recycle();

        rotated.recycle();

        return true;

    }

    /**
     * Uses the screen width and height as limits; like the main overload, this also overwrites the
     * file at sourcePath with the thumbnail.
     */
    public static Bitmap compressFileToBitmapThumb(String sourcePath) {

        return compressFileToBitmapThumb(sourcePath,

                ApplicationHelper.getScreenWidth(),

                ApplicationHelper.getScreenHeight());

    }

    /**
     * Decodes a downsampled copy, writes it to sourcePath + ".tmp", renames that over the original
     * and returns the decoded bitmap. Returns null for a null or missing path, an unreadable
     * descriptor, an invalid header, or when every sample size fails; in those cases nothing is
     * written.
     */
    public static Bitmap compressFileToBitmapThumb(String sourcePath,

                                                   int destMaxWidthOrHeight, int destTotalPixels) {

        Bitmap resultBitmap = null;

        if (null == sourcePath) {

            return null;

        }

        int destMaxWidthOrHeight0 = Math.min(destMaxWidthOrHeight,

                destTotalPixels);

        int destTotalPixels0 = destMaxWidthOrHeight * destTotalPixels;

        String tmp = sourcePath + ".tmp";

        File f = new File(sourcePath);

        if (!f.exists()) {

            return resultBitmap;

        }

        // Clears any leftover temp file so that writeBitmap finds no existing target and writes
        // the temp file directly, instead of staging through a second ".tmp".
        FileUtils.deleteFileSafely(tmp);

        FileDescriptor fd = null;

        FileInputStream fileInputStream = null;

        try {

            fileInputStream = new FileInputStream(f);

            // The same descriptor is reused for the bounds pass and for every decode attempt
            // below.
            fd = fileInputStream.getFD();

        } catch (Exception e) {

            e.printStackTrace();

            return resultBitmap;

        }

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        tmpOptions.inJustDecodeBounds = true;

        // Both catch blocks close the stream before returning null, because the descriptor is
        // useless once the bounds pass has thrown.
        try {

            BitmapFactory.decodeFileDescriptor(fd, null, tmpOptions);

        } catch (Exception e) {

            e.printStackTrace();

            if (null != fileInputStream) {

                try {

                    fileInputStream.close();

                } catch (IOException e1) {

                    e1.printStackTrace();

                }

            }

            return resultBitmap;

        } catch (Throwable e) {

            e.printStackTrace();

            if (null != fileInputStream) {

                try {

                    fileInputStream.close();

                } catch (IOException e1) {

                    e1.printStackTrace();

                }

            }

            return resultBitmap;

        }

        // An unreadable header ends the method here with null and the source file untouched.
        if (tmpOptions.mCancel || tmpOptions.outWidth == UNCONSTRAINED

                || tmpOptions.outHeight == UNCONSTRAINED) {

            if (null != fileInputStream) {

                try {

                    fileInputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

            return resultBitmap;

        }

        int beSample = computeSampleSize(tmpOptions, destMaxWidthOrHeight0,

                destTotalPixels0);

        int testInSampleSize = Math.max(beSample, 20);

        tmpOptions.inJustDecodeBounds = false;

        tmpOptions.inDither = false;

        tmpOptions.inPreferredConfig = Config.ARGB_8888;

        for (int i = beSample; i <= testInSampleSize; i++) {

            try {

                tmpOptions.inSampleSize = i;

                Bitmap decoded = BitmapFactory.decodeFileDescriptor(fd, null,

                        tmpOptions);

                if (decoded != null) {

                    // The descriptor is no longer needed once a bitmap exists, so the stream is
                    // closed before the file is replaced.
                    fileInputStream.close();
                    // write the thumbnail to a temporary file, then replace the source with it
                    writeBitmap(tmp, decoded, COMPRESS_RATE);
                    // The temp path ends in ".tmp", so writeBitmap encoded it as JPEG at
                    // COMPRESS_RATE even if the source was a PNG; after the rename, sourcePath
                    // holds that JPEG data.
                    File jpgFile = new File(tmp);
                    jpgFile.renameTo(f);
                    return decoded;

                }

            } catch (OutOfMemoryError e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Exception e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Throwable e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            }

        }

        // Reached only when every attempt failed; the source file is unchanged and null is
        // returned.
        if (null != fileInputStream) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultBitmap;

    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels;
     * upperBound is the largest that keeps both sides at or above minSideLength. For 4000x3000
     * with side 1080 and budget 2,073,600: lowerBound = ceil(sqrt(12,000,000 / 2,073,600)) =
     * ceil(2.41) = 3, and upperBound = min(3, 2) = 2.
     */
    private static int computeInitialSampleSize(Options options,

                                                int minSideLength, int maxNumOfPixels) {

        double w = options.outWidth;

        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math

                .ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math

                .min(Math.floor(w / minSideLength), Math.floor(h

                        / minSideLength));

        // When the side constraint and the pixel budget conflict, the budget wins, so memory stays
        // bounded even if a side drops below minSideLength; in the example above this returns 3.
        if (upperBound < lowerBound) {

            return lowerBound;

        }

        // With only the pixel budget set, lowerBound is used; with a side length set, upperBound
        // is used, which at this point is at least lowerBound.
        if ((maxNumOfPixels == UNCONSTRAINED)

                && (minSideLength == UNCONSTRAINED)) {

            return 1;

        } else if (minSideLength == UNCONSTRAINED) {

            return lowerBound;

        } else {

            return upperBound;

        }

    }

    /**
     * Rounds the raw factor: up to 8 it becomes the next power of two (3 becomes 4, 5 becomes 8),
     * and above 8 it becomes the next multiple of 8, so 10 gives (10 + 7) / 8 * 8 = 16. Raw values
     * of 1 or less stay 1.
     */
    public static int computeSampleSize(Options options,

                                        int destMaxWidthOrHeight, int destTotalPixels) {

        int initialSize = computeInitialSampleSize(options,

                destMaxWidthOrHeight, destTotalPixels);

        int roundedSize;

        if (initialSize <= 8) {

            roundedSize = 1;

            while (roundedSize < initialSize) {

                roundedSize <<= 1;

            }

        } else {

            roundedSize = (initialSize + 7) / 8 * 8;

        }

        return roundedSize;

    }

    /**
     * Catches every Throwable, including OutOfMemoryError and the IllegalArgumentException thrown
     * for bad sizes, and returns null instead, so callers must null-check; the overloads below
     * follow the same contract.
     */
    public static Bitmap createBitmap(int width, int height, Config config) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * Bitmap.createBitmap(Bitmap) returns an immutable bitmap that may be the source object itself
     * rather than a copy.
     */
    public static Bitmap createBitmap(Bitmap source) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(source);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * The rectangle must lie inside source; otherwise the platform throws and this returns null.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,

                                      int height) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(source, x, y, width, height);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * The matrix is applied to the cropped region; with filter true, scaled or rotated pixels are
     * smoothed.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,

                                      int height, Matrix m, boolean filter) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * colors is read from offset with stride ints per row; an array too short for width and height
     * throws and yields null.
     */
    public static Bitmap createBitmap(int[] colors, int offset, int stride,

                                      int width, int height, Config config) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(colors, offset, stride, width, height, config);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;


    }

    public static Bitmap createBitmap(int[] colors, int width, int height,

                                      Config config) {

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(colors, width, height, config);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * Returns null on failure; when the size already matches, the platform returns src itself, so
     * recycling the result also affects the source.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth,

                                            int dstHeight, boolean filter) {

        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;

    }

    /**
     * There is no bounds pass: each of the up to 20 attempts decodes at sample size 1 with the
     * same options, the first non-null bitmap is returned, and an Exception is thrown if none
     * succeeds.
     */
    public static Bitmap decodeBytes(byte[] bytes)

            throws Exception {

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        tmpOptions.inJustDecodeBounds = true;

        // Math.max(1, 20) evaluates to 20, which sets the number of attempts.
        int testInSampleSize = Math.max(1, 20);

        for (int i = 1; i <= testInSampleSize; i++) {

            try {

                tmpOptions.inJustDecodeBounds = false;

                tmpOptions.inSampleSize = 1;

                tmpOptions.inDither = false;

                tmpOptions.inPreferredConfig = Config.ARGB_8888;

                Bitmap resultBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length, tmpOptions);

                if (resultBitmap != null) {

                    return resultBitmap;

                }

            } catch (OutOfMemoryError e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Exception e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Throwable e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            }

        }

        throw new Exception("invalid bitmap file");

    }

    /**
     * Reads the bounds first and throws at once if the header cannot be read, then tries a
     * full-size ARGB_8888 decode up to 20 times. When isClose is true, the stream is closed before
     * a bitmap is returned or this method throws its own Exception; when false, the caller keeps
     * ownership and must close it.
     */
    public static Bitmap decodeFile(FileInputStream f, boolean isClose)

            throws Exception {

        FileDescriptor fd = f.getFD();

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        tmpOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFileDescriptor(fd, null, tmpOptions);

        if (tmpOptions.mCancel || tmpOptions.outWidth == UNCONSTRAINED

                || tmpOptions.outHeight == UNCONSTRAINED) {

            if (isClose) {

                f.close();

            }

            throw new Exception("invalid bitmap file: " + f.toString());

        }

        int testInSampleSize = Math.max(1, 20);

        for (int i = 1; i <= testInSampleSize; i++) {

            try {

                tmpOptions.inJustDecodeBounds = false;

                tmpOptions.inSampleSize = 1;

                tmpOptions.inDither = false;

                tmpOptions.inPreferredConfig = Config.ARGB_8888;

                Bitmap resultBitmap = BitmapFactory.decodeFileDescriptor(fd,
                        null, tmpOptions);

                if (resultBitmap != null) {

                    if (isClose) {

                        f.close();

                    }

                    return resultBitmap;

                }

            } catch (OutOfMemoryError e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Exception e) {

                if (LogUtils.isDebugEnabled()) {

                    // Logging happens only in debug builds, so release builds fail silently until
                    // the final Exception.
                    LogUtils.logError("imageUtil",
                            "invalid bitmap file: " + f.toString());

                    e.printStackTrace();

                }

            } catch (Throwable e) {

                if (LogUtils.isDebugEnabled()) {

                    LogUtils.logError("imageUtil",
                            "invalid bitmap file: " + f.toString());

                    e.printStackTrace();

                }

            }

        }

        if (isClose) {

            f.close();

        }

        throw new Exception("invalid bitmap file");

    }

    /**
     * Returns null rather than throwing for a missing file; the stream opened here is handed over
     * with isClose set to true.
     */
    public static Bitmap decodeFile(String path) throws Exception {

        File f = new File(path);

        if (!f.exists()) {

            return null;

        }

        return decodeFile(new FileInputStream(f), true);

    }

    /**
     * Returns null for an invalid resource or any failure. The first attempt that does not throw
     * returns directly, even when it yields null, so later iterations run only after a thrown
     * error.
     */
    public static Bitmap decodeResource(Resources resources, int resource) {

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        tmpOptions.inJustDecodeBounds = true;

        try {

            BitmapFactory.decodeResource(resources, resource, tmpOptions);

            if (tmpOptions.mCancel || tmpOptions.outWidth == UNCONSTRAINED
                    || tmpOptions.outHeight == UNCONSTRAINED) {

                return null;

            }

            int testInSampleSize = Math.max(1, 20);

            for (int i = 1; i <= testInSampleSize; i++) {

                try {

                    tmpOptions.inJustDecodeBounds = false;

                    tmpOptions.inSampleSize = 1;

                    tmpOptions.inDither = false;

                    tmpOptions.inPreferredConfig = Config.ARGB_8888;

                    return BitmapFactory.decodeResource(resources, resource,
                            tmpOptions);

                } catch (Exception e) {

                    if (LogUtils.isDebugEnabled()) {

                        e.printStackTrace();

                    }

                } catch (Throwable e) {

                    if (LogUtils.isDebugEnabled()) {

                        e.printStackTrace();

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Adds 0.5 before truncating in order to round to the nearest pixel: 10dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, so 28px.
     */
    public static int dipToPx(Context context, float dip) {

        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dip * scale + 0.5f);

    }

    /**
     * Opaque drawables get RGB_565 to halve memory; others get ARGB_8888 to keep alpha. The
     * drawable's bounds stay at (0, 0, width, height) after the call, and null is returned if
     * allocation or drawing fails.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width,

                                          int height) {

        try {
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

                    : Bitmap.Config.RGB_565;
            Bitmap result = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(result);

            drawable.setBounds(0, 0, width, height);

            drawable.draw(canvas);

            return result;

        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;

    }

    /**
     * Uses the drawable's intrinsic size; drawables without one report -1, and then
     * drawableToBitmap returns null.
     */
    public static int[] drawableToIntArray(Drawable d) {

        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();

        return bitmapToIntArray(drawableToBitmap(d, w, h));

    }

    /**
     * Same sampling and retry scheme as compressFileToBitmapThumb, but read-only: the file is not
     * rewritten. Returns null for a null or missing path, and throws for an invalid header or when
     * every sample size fails.
     */
    public static Bitmap fileToBitmapThumb(String imagePath,

                                           int destMaxWidthOrHeight, int destTotalPixels)

            throws Exception {

        Bitmap resultBitmap = null;

        if (null == imagePath) {

            return null;

        }

        int destMaxWidthOrHeight0 = Math.min(destMaxWidthOrHeight,

                destTotalPixels);

        int destTotalPixels0 = destMaxWidthOrHeight * destTotalPixels;

        File f = new File(imagePath);

        if (!f.exists()) {

            return resultBitmap;

        }

        FileInputStream fileInputStream = new FileInputStream(f);

        FileDescriptor fd = fileInputStream.getFD();

        Options tmpOptions = new Options();

        tmpOptions.inSampleSize = 1;

        tmpOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFileDescriptor(fd, null, tmpOptions);

        if (tmpOptions.mCancel || tmpOptions.outWidth == UNCONSTRAINED

                || tmpOptions.outHeight == UNCONSTRAINED) {

            fileInputStream.close();

            throw new Exception("invalid bitmap file");

        }

        int beSample = computeSampleSize(tmpOptions, destMaxWidthOrHeight0,

                destTotalPixels0);

        int testInSampleSize = Math.max(beSample, 20);

        tmpOptions.inJustDecodeBounds = false;

        tmpOptions.inDither = false;

        tmpOptions.inPreferredConfig = Config.ARGB_8888;

        for (int i = beSample; i <= testInSampleSize; i++) {

            try {

                tmpOptions.inSampleSize = i;

                resultBitmap = BitmapFactory.decodeFileDescriptor(fd, null,

                        tmpOptions);

                if (resultBitmap != null) {

                    fileInputStream.close();

                    return resultBitmap;

                }

            } catch (OutOfMemoryError e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Exception e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            } catch (Throwable e) {

                if (LogUtils.isDebugEnabled()) {

                    e.printStackTrace();

                }

            }

        }

        fileInputStream.close();

        throw new Exception("decodeFile Failed");

    }

    /**
     * Counts pixel storage as row bytes times height: a 100x100 ARGB_8888 bitmap has 400 row
     * bytes, so 40,000 bytes. A null bitmap counts as 0.
     */
    public static int getBitmapSize(Bitmap bitmap) {

        if (null == bitmap) {

            return 0;

        }

        return bitmap.getRowBytes() * bitmap.getHeight();

    }

    /**
     * Copies the content at uri into dstPath, then shrinks and rotates that file in place with the
     * given limits. It then decodes it again with screen-size limits, which rewrites the file once
     * more, and returns that bitmap. Copy errors are swallowed, so a partially copied file may be
     * processed and the result may be null.
     */
    public static Bitmap getImageThumbnail(Context context, Uri uri,

                                           int destMaxWidthOrHeight, int destTotalPixels,

                                           String dstPath, int orientation) {

        File dst = new File(dstPath);

        FileOutputStream fOutStream = null;

        try {

            fOutStream = new FileOutputStream(dst);

            InputStream iStream = context.getContentResolver()

                    .openInputStream(uri);

            // Reads 1 KiB at a time and flushes every fifth chunk, about every 5 KiB written.
            int buffersize = 1024;

            byte[] buffer = new byte[buffersize];

            int cnt = 0;

            int count = 0;

            while ((cnt = iStream.read(buffer)) != -1) {

                fOutStream.write(buffer, 0, cnt);

                count++;

                if (count % 5 == 0) {

                    fOutStream.flush();

                }

            }

        } catch (Exception e) {

            // the partially written file is still closed and processed below

        } finally {

            // If opening dstPath failed, fOutStream is null; the NullPointerException from close
            // is caught and printed here.
            try {

                fOutStream.close();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        // The boolean result is not used; if decoding fails, the file stays as it was copied.
        compressFileAndRotateToBitmapThumb(dstPath, destMaxWidthOrHeight,

                destTotalPixels, orientation);

        return compressFileToBitmapThumb(dstPath);

    }

    /**
     * Returns the clockwise rotation in degrees, read from the EXIF tag when localPath is given
     * and otherwise from the MediaStore orientation column for the uri. Falls back to 0 for
     * missing data, unknown or mirrored EXIF values, and cursors without exactly one row.
     */
    public static int getOrientation(String localPath, Context context,

                                     Uri mImageCaptureUri) {

        int degree = 0;

        try {

            if (localPath != null) {
                ExifInterface exif = new ExifInterface(localPath);
                // A missing tag defaults to ORIENTATION_NORMAL and so maps to 0 in the switch
                // below.
                int iRotationExifInfo = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (iRotationExifInfo) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                }

            } else if (context != null && mImageCaptureUri != null) {

                Cursor cursor = null;
                try {
                    cursor = context

                            .getContentResolver()

                            .query(mImageCaptureUri,

                                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},

                                    null, null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // A query that threw, or that returned no cursor, gives 0.
                if (cursor == null) {

                    return 0;

                }

                // Zero or several matching rows are treated as unknown; the cursor is closed
                // before returning.
                if (cursor.getCount() != 1) {

                    cursor.close();

                    return 0;

                }

                cursor.moveToFirst();

                // The MediaStore column already holds degrees, so it is used without mapping.
                degree = cursor.getInt(0);

                cursor.close();

            }

        } catch (IOException e) {

            // An EXIF file that cannot be read leaves degree at 0.
            e.printStackTrace();

        }

        return degree;

    }

    /**
     * Sizes the view so the image spans showWidth while keeping its aspect ratio, then caps the
     * height at 250 density-scaled pixels. For 800x600 at showWidth 400, the height becomes 600 *
     * 400 / 800 = 300. width must be non-zero, since integer division by zero throws
     * ArithmeticException.
     */
    public static void initLayout(int width, int height, ViewGroup view,

                                  int showWidth) {

        LayoutParams para;

        para = view.getLayoutParams();

        if (width > showWidth) {

            height = height * showWidth / width;

            width = showWidth;

        } else {

            height = showWidth * height / width;

            width = showWidth;

        }

        para.width = width;

        // At density 3.0 the cap is 750px; the comparison is done in float and the stored value is
        // truncated to int.
        if (height > ApplicationHelper.getDensity() * 250) {

            height = (int) (ApplicationHelper.getDensity() * 250);

        }

        para.height = height;

        view.setLayoutParams(para);

    }

    public static void initLayout(Bitmap bitmap, ViewGroup view, int showWidth) {

        int height = bitmap.getHeight();

        int width = bitmap.getWidth();

        initLayout(width, height, view, showWidth);

    }

    /**
     * Same width scaling as initLayout but without the height cap, so tall images keep their full
     * scaled height.
     */
    public static void initLayoutDetail(int width, int height, ViewGroup view,

                                        int showWidth) {

        LayoutParams para;

        para = view.getLayoutParams();

        if (width > showWidth) {

            height = height * showWidth / width;

            width = showWidth;

        } else {

            height = showWidth * height / width;

            width = showWidth;

        }

        para.width = width;

        para.height = height;

        view.setLayoutParams(para);

    }

    public static void initLayoutDetail(Bitmap bitmap, ViewGroup view,

                                        int showWidth) {

        int height = bitmap.getHeight();

        int width = bitmap.getWidth();

        initLayoutDetail(width, height, view, showWidth);

    }

    /**
     * Performs a full-size decode only to test the file, then recycles the bitmap at once; missing
     * files and undecodable data both give false.
     */
    public static boolean isImage(String filePath) {

        Bitmap bitmap = null;

        try {

            bitmap = decodeFile(filePath);

            if (bitmap != null) {

                bitmap.recycle();

                return true;

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return false;

    }

    /**
     * Inverse of dipToPx with the same round-to-nearest step: 28px at density 2.75 gives 10.18 +
     * 0.5, truncated to 10dp.
     */
    public static int pxToDip(Context context, float pxValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * Rotates about the center, and Bitmap.createBitmap with a matrix sizes the result to the
     * rotated bounds, so 90 or 270 degrees swap width and height. Returns bm unchanged for 0
     * degrees, a null bitmap, or when the new bitmap cannot be created; bm itself is not recycled
     * here.
     */
    public static Bitmap rotateBitmap(Bitmap bm, int degree) {

        if (degree == 0 || bm == null) {

            return bm;

        }

        Matrix m = new Matrix();

        m.setRotate(degree, bm.getWidth() / 2, bm.getHeight()

                / 2);

        Bitmap result = null;

        try {

            result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),

                    bm.getHeight(), m, true);

            if (bm != result) {

                bm = result;

            }

        } catch (Exception e) {

            e.printStackTrace();

        } catch (Throwable e) {

            e.printStackTrace();

        }

        return bm;

    }

    /**
     * Uses the screen width and height as the thumbnail limits.
     */
    public static String thumbnailCompress2File(Context context,

                                                Uri mImageCaptureUri) {

        return thumbnailCompress2File(context, mImageCaptureUri,

                ApplicationHelper.getScreenWidth(),

                ApplicationHelper.getScreenHeight());

    }

    /**
     * Copies the uri content to a new ".jpg" path from DataDirectory, then shrinks that file in
     * place and discards the decoded bitmap, so only the rewritten file matters. Returns an empty
     * string only when the input stream cannot be opened; copy or compression failures still
     * return the path.
     */
    public static String thumbnailCompress2File(Context context,

                                                Uri mImageCaptureUri, int destMaxWidthOrHeight, int destTotalPixels) {

        InputStream iStream = null;

        try {

            iStream = context.getContentResolver().openInputStream(

                    mImageCaptureUri);

        } catch (Exception e1) {

            e1.printStackTrace();

            return "";

        }

        String newFileName = DataDirectory.createFilePath(".jpg");

        FileOutputStream fOutStream = null;

        try {

            fOutStream = new FileOutputStream(newFileName);

            byte[] byteArray = new byte[65536];

            int read;

            // read returns -1 at end of stream; each chunk of up to 64 KiB is flushed to the file
            // as soon as it is written.
            while ((read = iStream.read(byteArray)) >= 0) {

                fOutStream.write(byteArray, 0, read);

                fOutStream.flush();

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (iStream != null) {

                try {

                    iStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

            if (fOutStream != null) {

                try {

                    fOutStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        try {

            Bitmap bmap = compressFileToBitmapThumb(newFileName,

                    destMaxWidthOrHeight, destTotalPixels);

            // Only the on-disk rewrite is wanted, so the bitmap is recycled immediately.
            if (bmap != null) {

                bmap.recycle();

            }

        } catch (Exception e) {

            e.printStackTrace();

        } catch (Throwable e) {
            e.printStackTrace();
        }


        return newFileName;

    }

    /**
     * Draws the source through a zero-saturation ColorMatrix into a new RGB_565 bitmap, so colour
     * and any transparency are dropped. Returns null if allocation or drawing fails; the source is
     * neither modified nor recycled.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {

        Bitmap bmpGrayscale = null;

        try {

            int width, height;

            height = bmpOriginal.getHeight();

            width = bmpOriginal.getWidth();

            try {
                bmpGrayscale = Bitmap.createBitmap(width, height,

                        Config.RGB_565);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }

            Canvas c = new Canvas(bmpGrayscale);

            Paint paint = new Paint();

            ColorMatrix cm = new ColorMatrix();

            cm.setSaturation(0);

            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

            paint.setColorFilter(f);

            c.drawBitmap(bmpOriginal, 0, 0, paint);

            return bmpGrayscale;

        } catch (Exception e) {

            e.printStackTrace();

        } catch (Throwable e) {

            e.printStackTrace();

        }

        return null;

    }

    /**
     * A null result from toGrayscale passes through, because toRoundCorner returns null for a null
     * bitmap.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal, int radius) {

        return toRoundCorner(toGrayscale(bmpOriginal), radius);

    }

    /**
     * Returns a copy in the source's config with corners of the given radius left transparent;
     * null or recycled input gives null.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

        Bitmap output = null;

        if (bitmap == null || bitmap.isRecycled()) {

            return null;

        }

        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap

                    .getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;

            final Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap

                    .getHeight());

            final RectF rectF = new RectF(rect);

            final float roundPx = pixels;

            paint.setAntiAlias(true);

            // Starts from a fully transparent canvas so the area outside the rounded rectangle
            // stays clear.
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);

            // The rounded rectangle serves only as an alpha mask; its colour never appears in the
            // output.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the mask already has alpha, which cuts the
            // bitmap to the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * If the inner call returns null, the new drawable wraps a null bitmap.
     */
    public static BitmapDrawable toRoundCorner(BitmapDrawable d, int pixels) {

        Bitmap bitmap = d.getBitmap();

        return new BitmapDrawable(toRoundCorner(bitmap, pixels));

    }

    /**
     * Writes at the default COMPRESS_RATE quality.
     */
    public static void writeBitmap(String outputPath, Bitmap bitmap) {

        writeBitmap(outputPath, bitmap, COMPRESS_RATE);

    }

    /**
     * Encodes as PNG only when the path ends in lowercase ".png", otherwise as JPEG at the given
     * quality. A new file is written directly; an existing one is first written to outputPath +
     * ".tmp" and renamed over the original only after compress returns, so a failure leaves the
     * old file in place. A null bitmap or path does nothing.
     */
    public static void writeBitmap(String outputPath, Bitmap bitmap, int quality) {

        if (bitmap == null || outputPath == null) {

            return;

        }

        boolean isPNG = false;

        if (outputPath.endsWith(".png")) {

            isPNG = true;

        }

        File f = new File(outputPath);

        boolean isNew = true;

        File tmpf = null;

        if (f.exists()) {

            tmpf = new File(outputPath + ".tmp");

            // Removes any stale temp file before its name is reused.
            tmpf.delete();

            isNew = false;

        }

        FileOutputStream out = null;

        boolean written = false;

        try {

            if (isNew) {

                out = new FileOutputStream(f);

            } else {

                out = new FileOutputStream(tmpf);

            }

            if (isPNG) {

                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);

            } else {

                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

            }

            // written is set once compress returns without throwing, and it gates the rename
            // below.
            written = true;

        } catch (Exception e) {

            e.printStackTrace();

        } catch (Throwable e) {

            e.printStackTrace();

        } finally {

            try {

                if (out != null) {

                    out.close();

                    // the existing file is only replaced after a successful write
                    if (!isNew && written) {

                        tmpf.renameTo(new File(outputPath));

                    }

                }

            } catch (IOException e) {

                // close failures are ignored

            }

        }

    }
}
