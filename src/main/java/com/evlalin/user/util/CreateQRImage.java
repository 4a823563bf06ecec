/*
 * Encodes a non-empty text as a 400 x 400 QR code and shows it as a bitmap in the ImageView given
 * to the constructor. A null or empty text leaves the view unchanged, and an encoding failure is
 * only logged.
 */
package com.evlalin.user.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text into an ImageView.
 */
public class CreateQRImage {

    private static final int QR_SIZE = 400;

    private ImageView mImageView;

    public CreateQRImage(ImageView imageView) {
        mImageView = imageView;
    }

    public void createQRImage(String content) {
        if (Validator.isStringNULL(content)) {
            return;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text such as Chinese be encoded; margin 1 keeps the quiet-zone
            // border narrow.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Pixels are stored row by row, so pixel (x, y) sits at y * 400 + x. For
                    // example, (3, 2) lands at 803, which matches the stride of 400 given to
                    // setPixels.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
            mImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
