/*
 * Encodes the selected rectangle of an NV21 frame as JPEG. Pixels are converted into a
 * BufferedImage, which the first JPEG ImageWriter that ImageIO offers writes to the caller's
 * stream.
 */
package com.evlalin.user.run;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The camera's NV21 frames to JPEG, which Robolectric leaves to a native encoder it does not have:
 * each pixel is converted from YUV to RGB and written by the JDK's JPEG writer at the quality asked.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Any other YUV format returns false and writes nothing.
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = real.getYuvData();
        int[] strides = real.getStrides();
        // The Y plane spans strides[0] * height bytes, and the interleaved chroma plane starts
        // right after it: stride 640 and height 480 put it at 307200.
        int chroma = strides[0] * real.getHeight();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int l = yuv[y * strides[0] + x] & 0xff;
                // Each 2x2 block shares one chroma pair, V first: pixel (5, 3) reads chroma + 1 *
                // strides[1] + 4 for V and the next byte for U.
                int i = chroma + y / 2 * strides[1] + x / 2 * 2;
                int v = (yuv[i] & 0xff) - 128;
                int u = (yuv[i + 1] & 0xff) - 128;
                // Standard YUV-to-RGB coefficients, with each channel clamped into 0..255.
                int r = clamp(l + 1.402 * v);
                int g = clamp(l - 0.344 * u - 0.714 * v);
                int b = clamp(l + 1.772 * u);
                // Shifted so the rectangle's top-left corner lands at (0, 0).
                image.setRGB(x - rect.left, y - rect.top, r << 16 | g << 8 | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality 0..100 is mapped to the writer's 0..1 range, e.g. 85 becomes 0.85.
        param.setCompressionQuality(quality / 100f);
        // The stream wrapper is closed by try-with-resources, and an IOException yields false; the
        // writer is disposed either way.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    /**
     * Clamps and then truncates: 260.7 becomes 255, -3 becomes 0, 100.9 becomes 100.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
