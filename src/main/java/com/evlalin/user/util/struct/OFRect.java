package com.evlalin.user.util.struct;

/**
 * A face rectangle in image pixels, filled by InvokeSoLib.getFacePosSyc.
 */
public class OFRect {
    public int iLeft;
    public int iTop;
    public int iRight;
    public int iBottom;
}
