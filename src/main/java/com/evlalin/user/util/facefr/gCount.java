package com.evlalin.user.util.facefr;

/**
 * Counts the preview frames the ID check had to drop while it was busy.
 */
public class gCount {

    private static int sIDEDropFrame = 0;

    public static void IDEDropFrameCount() {
        sIDEDropFrame++;
    }
}
