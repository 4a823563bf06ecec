package com.evlalin.user.util.struct;

/**
 * The packaged liveness data from InvokeSoLib.getDataBuffer.
 */
public class OFDataParam {
    public byte[] DataBuf;
}
