package com.mivario.android.tv.views;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a map from each ViewIndex's viewIndex to the holder currently bound there.
 */
public abstract class TVDelegatedAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {
    public abstract int getColNum();

    private int adapterIndex;
    private Map<Integer, VH> mMapView = new HashMap<>();

    public void setAdapterIndex(int adapterIndex) {
        this.adapterIndex = adapterIndex;
    }

    /**
     * Subclasses that override this must call super to keep the map current. A recycled holder's
     * old key is removed before remapping while it still maps to this holder, so no stale entry
     * points at a reused view and no other holder's entry is lost.
     * setAdapterIndex must be called before binding; otherwise the index stays 0.
     */
    @Override
    public void onBindViewHolder(VH vh, int position) {
        TVVirtualLayoutManager.ViewIndex lastIndex = (TVVirtualLayoutManager.ViewIndex) vh.itemView.getTag();
        if (lastIndex != null && mMapView.get(lastIndex.viewIndex) == vh) {
            mMapView.remove(lastIndex.viewIndex);
        }
        lastIndex = new TVVirtualLayoutManager.ViewIndex(adapterIndex, position);
        vh.itemView.setTag(lastIndex);
        mMapView.put(lastIndex.viewIndex, vh);
    }

    /**
     * Returns null if no bound holder currently has that index.
     */
    public VH getViewByIndex(int index) {
        return mMapView.get(index);
    }
}
