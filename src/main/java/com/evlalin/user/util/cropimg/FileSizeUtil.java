package com.evlalin.user.util.cropimg;

import java.io.File;

public class FileSizeUtil {

    /**
     * Pictures above this size are made smaller before upload.
     */
    private static final long MAX_UPLOAD_SIZE = 500 * 1024;

    public static boolean isFileSizeOut(String path) {
        return path != null && new File(path).length() > MAX_UPLOAD_SIZE;
    }
}
