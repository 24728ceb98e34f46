/*
 * Shows each DataEntity's title in a row. A full bind always paints the title in the unselected
 * colour. A payload bind repaints only the colour: selected when the newest payload is "updateok",
 * unselected for anything else, such as "closeok".
 */
package com.drareto.skiff.Adapter.RecyclerViewAdapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.R;

import java.util.List;

/**
 * Rows of titles: the readers' chapter drawer and the search results. The payload "updateok"
 * marks the current chapter's row, "closeok" unmarks it.
 */
public class MenuAdapter extends BaseQuickAdapter<DataEntity, BaseViewHolder> {

    public MenuAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataEntity item) {
        helper.setText(R.id.menu_title, item.getTitle());
        mark(helper, false);
    }

    @Override
    protected void convertPayloads(BaseViewHolder helper, DataEntity item, List<Object> payloads) {
        // Only the last queued payload counts. If "updateok" and then "closeok" arrive before a
        // bind, the row ends up unselected.
        mark(helper, "updateok".equals(payloads.get(payloads.size() - 1)));
    }

    private static void mark(BaseViewHolder helper, boolean current) {
        TextView title = helper.getView(R.id.menu_title);
        title.setTextColor(ContextCompat.getColor(title.getContext(),
                current ? R.color.colorSelected : R.color.colorUnSelected));
    }
}
