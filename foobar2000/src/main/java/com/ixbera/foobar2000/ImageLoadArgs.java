/*
 * Carries a wanted image size into an image load and holds the loaded width and height in public
 * fields that start at zero.
 */
package com.ixbera.foobar2000;

public class ImageLoadArgs {
    public int mWidth = 0;
    public int mHeight = 0;
    public int mWantWidth = 0;
    public int mWantHeight = 0;

    public static ImageLoadArgs createWithSize(int wantW, int wantH) {
        ImageLoadArgs rv = new ImageLoadArgs();
        rv.setWantSize(wantW, wantH);
        return rv;
    }

    public static ImageLoadArgs create() {
        return new ImageLoadArgs();
    }

    public int getWidth() {return mWidth;}

    public int getHeight() {return mHeight;}

    public void setWantSize(int wantW, int wantH) {
        mWantWidth = wantW;
        mWantHeight = wantH;
    }

    /**
     * A wanted size counts only when both sides are positive, so create() with its zeros, or
     * setWantSize(300, 0), gives false.
     */
    public boolean haveWantedSize() {
        return mWantWidth > 0 && mWantHeight > 0;
    }
}
