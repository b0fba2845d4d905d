package com.mivario.android.tv.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TVVirtualLayoutManager extends VirtualLayoutManager {

	private List<TVDelegatedAdapter> mAdapters = new ArrayList<>();
	
	public TVVirtualLayoutManager(Context context) {
		super(context);
	}
	
	/**
	 * The index is the insertion order, and focus moves up and down across adapters by index - 1
	 * and index + 1, so adapters must be added in vertical order.
	 */
	public void addAdapter(TVDelegatedAdapter adapter) {
		adapter.setAdapterIndex(mAdapters.size());
		mAdapters.add(adapter);
	}
	
	@Override
	protected void recycleChildren(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
		// Clears focus from a child about to be recycled so focus does not stay on a recycled
		// view; only one view holds focus, hence the break.
		View focused = getRecyclerView().findFocus();
		for (int i = startIndex; i < endIndex; i++) {
			View v = getChildAt(i);
			if (v == focused) {
				getRecyclerView().clearChildFocus(v);
				break;
			}
		}
		super.recycleChildren(recycler, startIndex, endIndex);
	}
	
	@Override
	public void recycleView(View view) {
		if (view == getRecyclerView().findFocus()) {
			getRecyclerView().clearChildFocus(view);
		}
		super.recycleView(view);
	}
	
	@Override
	public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
		View nextFocus = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
		// Overrides the default result only when both views carry ViewIndex tags; left and right
		// keep the default.
		if (nextFocus != null && focused.getTag() != null && nextFocus.getTag() != null) {
			int nextpos;
			ViewIndex pos = (ViewIndex) focused.getTag();
			ViewIndex npos = (ViewIndex) nextFocus.getTag();
			int viewIndex = npos.viewIndex;
			TVDelegatedAdapter currentAdapter = mAdapters.get(pos.adapterIndex);
			switch (focusDirection) {
			case View.FOCUS_LEFT:
			case View.FOCUS_RIGHT:
				break;
			case View.FOCUS_UP:
				// Same column one row up; from the top row it moves to the previous adapter's last
				// row, with the column clamped to that adapter's last item, e.g. 10 items in 4
				// columns at column 1 gives 8 + 1 = 9, at column 3 gives 9. A row that is not bound
				// keeps the default result.
				nextpos = pos.viewIndex - currentAdapter.getColNum();
				if (nextpos >= 0) {
					nextFocus = itemViewOr(currentAdapter.getViewByIndex(nextpos), nextFocus);
				} else if (pos.adapterIndex - 1 >= 0) {
					TVDelegatedAdapter adapter = mAdapters.get(pos.adapterIndex - 1);
					nextpos = Math.min(adapter.getItemCount() - 1, (adapter.getItemCount() - 1) / adapter.getColNum() * adapter.getColNum() + pos.viewIndex % currentAdapter.getColNum());
					nextFocus = itemViewOr(adapter.getViewByIndex(nextpos), nextFocus);
				}
				break;
			case View.FOCUS_DOWN:
				// Same column one row down; past the end it moves to the next adapter's first row
				// at viewIndex modulo that adapter's column count, and stops at the last adapter. A
				// row that is not bound keeps the default result.
				nextpos = pos.viewIndex + currentAdapter.getColNum();
				if (nextpos < currentAdapter.getItemCount()) {
					nextFocus = itemViewOr(currentAdapter.getViewByIndex(nextpos), nextFocus);
				} else if (pos.adapterIndex + 1 < mAdapters.size()) {
					TVDelegatedAdapter nextAdapter = mAdapters.get(pos.adapterIndex + 1);
					nextFocus = itemViewOr(nextAdapter.getViewByIndex(pos.viewIndex % nextAdapter.getColNum()), nextFocus);
				} else {
					nextFocus = null;
				}
				break;
			default:
				break;
			}
		}
		// A candidate with no parent is detached, so no move is reported.
		if (nextFocus != null && nextFocus.getParent() == null) {
			nextFocus = null;
		}
		return nextFocus;
	}
	
	private static View itemViewOr(RecyclerView.ViewHolder holder, View fallback) {
		return holder != null ? holder.itemView : fallback;
	}

	/**
	 * Tag set on item views: the owning adapter's index and the position within it.
	 */
	public static class ViewIndex {
		public int adapterIndex;
		public int viewIndex;
		
		ViewIndex(int adapterIndex, int index) {
			this.adapterIndex = adapterIndex;
			this.viewIndex = index;
		}
	}
}
