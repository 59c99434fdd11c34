/*
 * Decodes a QR code from an image Uri. It reads the image bounds, picks a power-of-two sample size
 * so the longer side is at most MAX_SIDE, decodes the bitmap and runs the ZXing QR reader, first
 * with a hybrid then with a global-histogram binarizer. setApplication must be called first, since
 * the content resolver comes from that Application; every failure returns null.
 */
package com.base.qrcodeimpl.zxing.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 从图片 Uri（相册选图）识别二维码
 */
public class CodeUriUtils {

    // 解码前图片的最大边长，过大的图片按 2 的幂缩小
    private static final int MAX_SIDE = 1024;

    /**
     * Must be set before parseCode; if it is null the resulting exception is caught and parseCode
     * returns null.
     */
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    /**
     * @return 二维码内容；读图失败或未识别到时返回 null
     */
    public static String parseCode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = sApplication.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles until the longer side fits: for 4000x3000, 4000/1 and 4000/2 exceed 1024,
            // and 4000/4 = 1000 does not, so sample is 4; if the bounds could not be read the size
            // is -1 and sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // Fresh options so inJustDecodeBounds is off and the second pass decodes real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = sApplication.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // One ARGB int per pixel, which RGBLuminanceSource turns into luminance.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // If the hybrid binarizer finds no code the global-histogram one gets a second try; if
            // that throws too, the outer catch returns null.
            try {
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (Exception e) {
                return new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            }
        } catch (Throwable e) {
            return null;
        }
    }
}
