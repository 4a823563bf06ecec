// Stand-in for the native ID-card and face recognition library (com.facefr.so.InvokeSoLib), whose .so is not
// available. It has no face detector: a frame with picture content (not flat grey) is taken as an ID card held
// in the scan frame, with its portrait where the frame guides it; a flat frame answers 1 (no face). Clarity is
// the mean gradient of the grey image. No liveness engine feeds it frames, so it holds no live photos; the
// packaged data it gives back is the self photo it was handed.
package com.facefr.so;

import com.evlalin.user.util.struct.NV21PhotoBufParam;
import com.evlalin.user.util.struct.OFDataParam;
import com.evlalin.user.util.struct.OFRect;

public class InvokeSoLib {
    private static final InvokeSoLib INSTANCE = new InvokeSoLib();
    private boolean init;
    private byte[] selfPhoto;

    public static InvokeSoLib getInstance() {
        return INSTANCE;
    }

    public void Init() {
        init = true;
    }

    public boolean IsInit() {
        return init;
    }

    /** 0 with the portrait rectangle of the card in out, or 1 when the frame shows nothing. */
    public int getFacePosSyc(byte[] gray, int width, int height, OFRect out) {
        long sum = 0, sumSq = 0;
        int n = Math.min(gray.length, width * height);
        for (int i = 0; i < n; i++) {
            int v = gray[i] & 0xff;
            sum += v;
            sumSq += v * v;
        }
        double mean = n == 0 ? 0 : (double) sum / n;
        double variance = n == 0 ? 0 : (double) sumSq / n - mean * mean;
        if (variance < 100) {
            return 1;
        }
        out.iLeft = (int) (0.60f * width);
        out.iRight = (int) (0.74f * width);
        out.iTop = (int) (0.5f * height - 0.10f * width);
        out.iBottom = (int) (0.5f * height + 0.07f * width);
        return 0;
    }

    /** The mean absolute difference between neighbouring pixels: higher is sharper. */
    public int getClarityScore(byte[] gray, int width, int height) {
        long total = 0, count = 0;
        for (int y = 0; y + 1 < height; y++) {
            for (int x = 0; x + 1 < width; x++) {
                int p = gray[y * width + x] & 0xff;
                total += Math.abs(p - (gray[y * width + x + 1] & 0xff)) + Math.abs(p - (gray[(y + 1) * width + x] & 0xff));
                count += 2;
            }
        }
        return count == 0 ? 0 : (int) (total * 100 / count);
    }

    public int getOFPhotoNum() {
        return 0;
    }

    /** No live photos are held (getOFPhotoNum is 0): out is left as it is. */
    public void getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
    }

    public void setPhotoJpgBuffer(int index, byte[] jpg) {
    }

    public void setSelfPhotoJpgBuffer(byte[] jpg) {
        selfPhoto = jpg;
    }

    public void getDataBuffer(OFDataParam out) {
        out.DataBuf = selfPhoto;
    }
}
