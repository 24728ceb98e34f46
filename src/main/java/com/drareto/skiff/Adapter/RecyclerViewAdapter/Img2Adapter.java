package com.drareto.skiff.Adapter.RecyclerViewAdapter;

/**
 * Img2Activity's images, in rows of img2_item.
 */
public class Img2Adapter extends ImgAdapter {

    public Img2Adapter(int layoutResId) {
        super(layoutResId);
    }
}
