package com.evlalin.user.util.struct;

/**
 * One live-face frame from InvokeSoLib.getPhotoNV21Buffer: NV21 bytes and their size.
 */
public class NV21PhotoBufParam {
    public byte[] FeatureBuf;
    public int iWidth;
    public int iHeight;
}
