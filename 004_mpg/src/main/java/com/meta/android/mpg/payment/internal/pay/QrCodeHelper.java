/*
 * Turns text into a square QR code, first as a ZXing bit matrix and then as a black-and-white ARGB
 * bitmap filled pixel by pixel.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * 二维码生成工具
 */
public final class QrCodeHelper {

    /**
     * Rejects null, empty or whitespace-only content and non-positive sizes before encoding, then
     * uses size as both width and height.
     */
    public static com.google.zxing.common.BitMatrix encode(String content, int size) throws WriterException {
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("content is empty");
        }
        if (size <= 0) {
            throw new IllegalArgumentException("size must be > 0");
        }
        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
        return writer.encode(content, BarcodeFormat.QR_CODE, size, size);
    }

    public static Bitmap toBitmap(String content, int size) throws WriterException {
        com.google.zxing.common.BitMatrix matrix = encode(content, size);
        // Sized from the matrix rather than from size, so the bitmap matches whatever dimensions
        // the writer returned.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
