/*
 * Decodes images from resources, files and streams at a reduced size, and also offers center
 * cropping, blurring and rounded-corner masking of bitmaps. Each sampled decode goes through
 * BitmapFactory twice. A bounds-only pass reads the image size, calculateInSampleSize turns that
 * size and the requested size into a sample factor, and a second pass decodes the pixels. The
 * public wrappers catch OutOfMemoryError and other exceptions and return null, so callers must
 * check for null instead of catching.
 */
package com.fensavio.newslocker.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Decodes at full size with no sampling and no error handling, so a large image can throw
     * OutOfMemoryError straight to the caller.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Returns null when res is null, when decoding runs out of memory (silently) or on any other
     * exception (printed).
     */
    public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (res != null) {
            try {
                bitmap = decodeSampledResourceOptions(res, id, reqWidth, reqHeight);
            } catch (OutOfMemoryError e) {
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * The stream opened here is closed inside decodeSampledStreamBytes. A missing file throws
     * FileNotFoundException, which is caught here and yields null.
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        try {
            FileInputStream fis = new FileInputStream(file);
            bitmap = decodeSampledStream(fis, reqWidth, reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Null-checks and wraps decodeSampledStreamBytes, which consumes and closes the given stream.
     */
    public static Bitmap decodeSampledStream(InputStream is, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (is != null) {
            try {
                bitmap = decodeSampledStreamBytes(is, reqWidth, reqHeight);
            } catch (OutOfMemoryError e) {
                Logger.debug("bitmap", "!!OutOfMemoryError");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static Bitmap decodeSampledResourceOptions(Resources res, int id, int reqWidth, int reqHeight) {
        if (res == null) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and
            // allocates no pixels, so the return value of the next call is ignored.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset before the second call, or that call would also return no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, id, options);
        }
    }

    /**
     * Copies the whole stream into memory first, because the two-pass decode needs the data twice
     * and a stream can be read only once. The stream is closed in finally even when decoding
     * fails. Running out of memory and other exceptions both yield null.
     */
    public static Bitmap decodeSampledStreamBytes(InputStream is, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (is != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                int bytesRead;
                while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }

                byte[] bData = output.toByteArray();
                output.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bData, 0, bData.length, options);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bData, 0, bData.length, options);
            } catch (OutOfMemoryError e) {
                // Requests a collection after the failed allocation; the method still returns
                // null.
                System.gc();
            } catch (Exception e) {
                ;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return bitmap;
    }

    /**
     * Returns 1 unless both requested sizes are positive and the image exceeds them in height or
     * width. The starting factor is the smaller of the two rounded ratios, so the side closer to
     * its target still roughly reaches it.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // grow the sample size until the decoded pixels fit twice the requested area
            float totalPixels;
            // Example with a 1000x100 image and a 100x100 request: the height ratio is 1 and the
            // width ratio is 10, so it starts at 1. 100000 pixels exceed 20000, so it tries 2,
            // which gives 25000 and is still over. 3 gives about 11111, which ends the loop and
            // returns 3.
            for (totalPixels = (float) (width * height); totalPixels / (float) (inSampleSize * inSampleSize) > (float) (reqWidth * reqHeight * 2); ++inSampleSize) {
                ;
            }
        }

        return inSampleSize;
    }

    /**
     * Blurs through StackBlurManager's native path and returns its result. Any exception, error or
     * other Throwable yields null.
     */
    public static Bitmap blurBitmap(Context ctx, Bitmap bitmap, int radius) {
        try {
            return (new com.enrique.stackblur.StackBlurManager(bitmap)).processNatively(radius);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scales the image so it covers width by height, then cuts a width by height window centered
     * horizontally and starting at the top row. This only happens when shouldRecycle is true and
     * the size differs; otherwise the input is returned unchanged. When it runs, the input is
     * recycled unless it is itself the result, so callers must not reuse it. Any failure returns
     * null.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height, boolean shouldRecycle) {
        if (bitmap == null) {
            return null;
        } else if (shouldRecycle && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
            try {
                // Taking the larger ratio makes both scaled sides at least the target size.
                // Example: 200x100 to 100x100 gives max(0.5, 1.0) = 1, so no scaling is done.
                float scale = Math.max((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());
                Bitmap scaledBitmap;
                if (scale == 1.0F) {
                    scaledBitmap = bitmap;
                } else {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                }

                // Subtraction binds tighter than the shift, so this is half the horizontal excess.
                // In the 200x100 example, (200 - 100) >> 1 = 50, which keeps columns 50 to 149.
                int left = scaledBitmap.getWidth() - width >> 1;
                if (left < 0) {
                    left = 0;
                }

                Bitmap cropBitmap = Bitmap.createBitmap(scaledBitmap, left, 0, width, height);
                // createBitmap can hand back the source itself when the crop covers all of it, and
                // recycling it then would destroy the result.
                if (cropBitmap != scaledBitmap) {
                    scaledBitmap.recycle();
                }

                return cropBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return bitmap;
        }
    }

    /**
     * Fills a rounded rectangle on a new ARGB_8888 canvas, then draws the bitmap with SRC_IN so
     * its pixels survive only where the rectangle was painted. The input is not recycled, and a
     * null bitmap throws on the first getWidth call.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int roundPixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = -12434878;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = (float) roundPixels;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the corners outside the rounded rectangle end
        // up with zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
