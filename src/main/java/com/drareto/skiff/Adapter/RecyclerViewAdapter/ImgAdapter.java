/*
 * Binds each row of chapter images by downloading its bitmap on a new thread, sending the item's
 * imageStr as Referer when it is set. The ImageView's tag holds the URL it is meant to show. A row
 * rebound to the same URL is left alone, and a finished download is posted back to the view's UI
 * thread and shown only if the tag still matches, because recycled rows get rebound while
 * downloads are still running.
 */
package com.drareto.skiff.Adapter.RecyclerViewAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.drareto.skiff.Bean.SimpleBean;
import com.drareto.skiff.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A chapter's images: each row fetches its image from content, sending imageStr as Referer.
 */
public class ImgAdapter extends BaseQuickAdapter<SimpleBean, BaseViewHolder> {

    public ImgAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SimpleBean item) {
        ImageView image = helper.getView(R.id.img);
        // a row bound again to the same image keeps it
        if (item.getContent().equals(image.getTag())) {
            return;
        }
        image.setImageDrawable(null);
        // The tag is set before the thread starts, so both the early return above and the check in
        // the posted task compare against this URL.
        image.setTag(item.getContent());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                URLConnection connection = new URL(item.getContent()).openConnection();
                if (item.getImageStr() != null) {
                    connection.setRequestProperty("Referer", item.getImageStr());
                }
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream gives null for bytes it can't decode, and a failed request also
                    // leaves bitmap null, so in either case the row ends up with no image.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException ignored) {
            }
            Bitmap loaded = bitmap;
            // the row may show another image by now
            image.post(() -> {
                if (item.getContent().equals(image.getTag())) {
                    image.setImageBitmap(loaded);
                }
            });
        }).start();
    }
}
