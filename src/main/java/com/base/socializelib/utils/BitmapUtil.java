/*
 * Decodes an image file at reduced size by first reading only its bounds, then choosing a
 * power-of-two sample size.
 */
package com.base.socializelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 按目标宽高缩小采样解码，文件不存在或无法解码时返回 null
     */
    public static Bitmap decodeFile(String path, float width, float height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while both halved dimensions still reach the target; a 1000x800
        // image with a 200x200 target stops at 4 and decodes to 250x200.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
