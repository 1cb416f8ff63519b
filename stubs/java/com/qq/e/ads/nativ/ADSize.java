// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.nativ.ADSize; not the library.
package com.qq.e.ads.nativ;

/**
 * Width and height of an express ad in dp.
 */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
