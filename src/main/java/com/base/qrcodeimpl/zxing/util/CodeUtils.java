/*
 * Encodes text as a square black-and-white QR bitmap: ZXing builds a module matrix at the
 * requested size, and each matrix cell is copied into one pixel of an ARGB_8888 bitmap.
 */
package com.base.qrcodeimpl.zxing.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码编码
 */
public class CodeUtils {

    /**
     * 生成边长为 heightPix 的二维码；内容为空或无法编码时抛出异常
     */
    public static Bitmap createQRCode(String content, int heightPix) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H recovers the most damage, at the cost of more modules for the same text.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        // ZXing scales the matrix to heightPix by heightPix, so each cell maps to exactly one
        // pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, heightPix, heightPix, hints);
        int[] pixels = new int[heightPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < heightPix; x++) {
                // Pixels are stored row by row: pixel (x, y) goes to index y * heightPix + x, the
                // layout setPixels expects with stride heightPix.
                pixels[y * heightPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(heightPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, heightPix, 0, 0, heightPix, heightPix);
        return bitmap;
    }
}
