// Stands in for BaseRecyclerViewAdapterHelper v2's BaseViewHolder (not served for android.support):
// caches child views, sets their text and visibility, and forwards child clicks to the adapter.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Clicks on this child go to the adapter's OnItemChildClickListener with the row's data index. */
    public BaseViewHolder addOnClickListener(final int viewId) {
        View view = getView(viewId);
        if (!view.isClickable()) view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getOnItemChildClickListener() != null
                        && getLayoutPosition() != RecyclerView.NO_POSITION) {
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, getLayoutPosition());
                }
            }
        });
        return this;
    }
}
