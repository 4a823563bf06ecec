package com.evlalin.user.util.portraitcombine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The group portrait: up to nine members' portraits as square tiles on one square picture, one
 * column for a single member, two for up to four, three beyond; the first row holds the remainder
 * and every row is centred.
 */
public class BitmapUtils {

    private static final int SIZE = 240;
    private static final int GAP = 6;

    public static List<BitmapBean> getBitmapEntitys(Context context, int count) {
        List<BitmapBean> beans = new ArrayList<>();
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        float tile = (SIZE - (columns + 1) * GAP) / (float) columns;
        float top = (SIZE - rows * tile - (rows - 1) * GAP) / 2;
        int firstRow = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int inRow = row == 0 ? firstRow : columns;
            int col = row == 0 ? i : (i - firstRow) % columns;
            float left = (SIZE - inRow * tile - (inRow - 1) * GAP) / 2;
            beans.add(new BitmapBean(left + col * (tile + GAP), top + row * (tile + GAP), tile, tile));
        }
        return beans;
    }

    public static Bitmap getScaleBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Draws each bitmap into its tile; a slot still empty (null) is left blank.
     */
    public static Bitmap getCombineBitmaps(List<BitmapBean> beans, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#DDDDDD"));
        for (int i = 0; i < beans.size() && i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                BitmapBean b = beans.get(i);
                canvas.drawBitmap(bitmaps[i], null, new RectF(b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight()), null);
            }
        }
        return result;
    }
}
