/*
 * Blurs a bitmap by shrinking it and running a two-pass stack blur over its RGB channels. The
 * horizontal pass reads packed pixels row by row and writes each blurred channel into separate
 * red, green and blue arrays. The vertical pass reads those arrays column by column and writes the
 * result back into the packed pixels, keeping each pixel's alpha. A circular stack of the window's
 * pixels and running sums lets each output pixel cost a fixed number of operations whatever the
 * radius.
 */
package com.altarel.photo.filter.editor.managers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    /**
     * With scale 0.2, a 1000x500 bitmap is blurred at 200x100 and returned at that smaller size.
     */
    public static Bitmap quickBlur(Bitmap bitmap) {
        return stackBlur(bitmap, 0.2f, 15.0f);
    }

    // Downscales the bitmap by the given factor and applies a stack blur with the given radius.
    @TargetApi(19)
    public static Bitmap stackBlur(Bitmap bitmap, float scale, float blurRadius) {
        // Fractional radii are truncated, and a radius below 1 makes the method return null.
        int radius = (int) blurRadius;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), false);
        // Works on a mutable copy so setPixels can write to it, leaving the input bitmap as it is.
        Bitmap result = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int div = radius + radius + 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        int[] vmin = new int[Math.max(width, height)];
        // halfDiv equals radius + 1, so divSum = (radius + 1)^2, which is the total of the
        // triangular weights radius + 1 - |i|. dv maps a weighted sum straight to its average.
        // With radius 15, divSum is 256, dv has 65536 entries and dv[s] = s / 256. The largest
        // possible sum, 255 * divSum, stays inside the table.
        int halfDiv = div + 1 >> 1;
        int divSum = halfDiv * halfDiv;
        int dvSize = divSum * 256;
        int[] dv = new int[dvSize];
        for (int i = 0; i < dvSize; i++) {
            dv[i] = i / divSum;
        }
        // Ring buffer holding the div pixels of the current window, one RGB triple each.
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;

        // Horizontal pass
        for (int y = 0; y < height; y++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // Primes the window around the first pixel of the row. Positions left of the row
            // repeat the first pixel and positions past the end repeat the last. outSum holds the
            // centre and left half, and inSum holds the right half.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[yi + Math.min(widthMax, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0xff00) >> 8;
                sir[2] = pixel & 0xff;
                int weight = r1 - Math.abs(i);
                rSum += sir[0] * weight;
                gSum += sir[1] * weight;
                bSum += sir[2] * weight;
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                red[yi] = dv[rSum];
                green[yi] = dv[gSum];
                blue[yi] = dv[bSum];
                // Slides the window one step. Subtracting outSum lowers every left-side weight by
                // one, and the leftmost entry leaves outSum. Its slot is reused for the pixel
                // radius + 1 to the right, which joins inSum, and adding inSum raises every
                // right-side weight. Advancing the pointer then moves the new centre from inSum to
                // outSum.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];
                // Clamped source offsets depend only on x, so they are computed on the first row
                // and reused for every later row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[yw + vmin[x]];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0xff00) >> 8;
                sir[2] = pixel & 0xff;
                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];
                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];
                yi++;
            }
            yw += width;
        }

        // Vertical pass
        for (int x = 0; x < width; x++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // Starts radius rows above the column; negative offsets clamp to row 0.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = red[index];
                sir[1] = green[index];
                sir[2] = blue[index];
                int weight = r1 - Math.abs(i);
                rSum += red[index] * weight;
                gSum += green[index] * weight;
                bSum += blue[index] * weight;
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
                // yp stops advancing once i reaches the last row, so when the image is shorter
                // than the window the lower entries repeat the bottom row.
                if (i < heightMax) {
                    yp += width;
                }
            }
            int stackPointer = radius;
            int index = x;
            for (int y = 0; y < height; y++) {
                // Keeps the original alpha bits and replaces the RGB bits with the averaged
                // channels.
                pixels[index] = (pixels[index] & ~0xffffff) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];
                // vmin is reused here for row offsets, filled on the first column. It is sized to
                // the larger of width and height so it can serve both passes.
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, heightMax) * width;
                }
                int source = vmin[y] + x;
                sir[0] = red[source];
                sir[1] = green[source];
                sir[2] = blue[source];
                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];
                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];
                index += width;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
