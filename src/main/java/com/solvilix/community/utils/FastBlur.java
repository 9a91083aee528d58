package com.solvilix.community.utils;

import android.graphics.Bitmap;

/**
 * Stack blur: a fast approximation of a Gaussian blur. Each pass (rows, then columns) keeps a
 * running sum over a window of 2 * radius + 1 pixels weighted as a triangle (a "stack"), so the
 * cost per pixel does not grow with the radius.
 */
public class FastBlur {

    /**
     * Blurs the bitmap with the given radius (at least 1; a smaller one returns null). With
     * canReuseInBitmap the given bitmap (which must then be mutable) is blurred in place, else a
     * copy is.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int div = 2 * radius + 1;
        // sum of the triangle weights 1, 2, ..., radius + 1, ..., 2, 1
        int weightSum = (radius + 1) * (radius + 1);
        int[] stack = new int[div * 3];

        // horizontal pass: from pix into r, g, b
        for (int y = 0; y < h; y++) {
            blurLine(pix, null, null, null, r, g, b, y * w, 1, w, radius, div, weightSum, stack);
        }
        // vertical pass: from r, g, b back into pix (keeping each pixel's alpha)
        for (int x = 0; x < w; x++) {
            blurLine(pix, r, g, b, null, null, null, x, w, h, radius, div, weightSum, stack);
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs one line of n pixels starting at index start with the given step. The source is pix
     * (packed ARGB) when sr is null, else the channel arrays; the result goes into the channel
     * arrays dr/dg/db, or back into pix when those are null.
     */
    private static void blurLine(int[] pix, int[] sr, int[] sg, int[] sb, int[] dr, int[] dg, int[] db,
            int start, int step, int n, int radius, int div, int weightSum, int[] stack) {
        int sumR = 0, sumG = 0, sumB = 0;
        int inR = 0, inG = 0, inB = 0;
        int outR = 0, outG = 0, outB = 0;

        for (int i = -radius; i <= radius; i++) {
            int idx = start + Math.min(n - 1, Math.max(i, 0)) * step;
            int cr = red(pix, sr, idx), cg = green(pix, sg, idx), cb = blue(pix, sb, idx);
            int s = (i + radius) * 3;
            stack[s] = cr;
            stack[s + 1] = cg;
            stack[s + 2] = cb;
            int weight = radius + 1 - Math.abs(i);
            sumR += cr * weight;
            sumG += cg * weight;
            sumB += cb * weight;
            if (i > 0) {
                inR += cr;
                inG += cg;
                inB += cb;
            } else {
                outR += cr;
                outG += cg;
                outB += cb;
            }
        }

        int stackPointer = radius;
        for (int i = 0; i < n; i++) {
            int idx = start + i * step;
            int vr = sumR / weightSum, vg = sumG / weightSum, vb = sumB / weightSum;
            if (dr != null) {
                dr[idx] = vr;
                dg[idx] = vg;
                db[idx] = vb;
            } else {
                pix[idx] = (pix[idx] & 0xff000000) | (vr << 16) | (vg << 8) | vb;
            }

            sumR -= outR;
            sumG -= outG;
            sumB -= outB;

            // the oldest entry of the stack leaves the window...
            int stackStart = (stackPointer - radius + div) % div;
            int s = stackStart * 3;
            outR -= stack[s];
            outG -= stack[s + 1];
            outB -= stack[s + 2];

            // ...and the pixel radius + 1 ahead takes its place
            int nextIdx = start + Math.min(i + radius + 1, n - 1) * step;
            int cr = red(pix, sr, nextIdx), cg = green(pix, sg, nextIdx), cb = blue(pix, sb, nextIdx);
            stack[s] = cr;
            stack[s + 1] = cg;
            stack[s + 2] = cb;
            inR += cr;
            inG += cg;
            inB += cb;

            sumR += inR;
            sumG += inG;
            sumB += inB;

            stackPointer = (stackPointer + 1) % div;
            s = stackPointer * 3;
            outR += stack[s];
            outG += stack[s + 1];
            outB += stack[s + 2];
            inR -= stack[s];
            inG -= stack[s + 1];
            inB -= stack[s + 2];
        }
    }

    private static int red(int[] pix, int[] channel, int idx) {
        return channel != null ? channel[idx] : (pix[idx] >> 16) & 0xff;
    }

    private static int green(int[] pix, int[] channel, int idx) {
        return channel != null ? channel[idx] : (pix[idx] >> 8) & 0xff;
    }

    private static int blue(int[] pix, int[] channel, int idx) {
        return channel != null ? channel[idx] : pix[idx] & 0xff;
    }
}
