/*
 * Builds a scrolling list on a RecyclerView from four stacked sections managed by a vlayout
 * DelegateAdapter: a poster header and a two-column poster grid, then an all-toys header and a
 * five-column room grid. The constructor wires the layout manager, a recycled view pool, the
 * delegate adapter and a scroll listener, then registers the sections in display order.
 * setRoomList feeds machine data to the room grid and refreshes every section, and
 * updateRoomStateView patches one room's status in place. Poster data is read from the static
 * Poster.posters list, not passed in through this helper.
 */
package com.mivario.android.recycle;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.mivario.android.R;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.Machines;
import com.mivario.android.model.Poster;
import com.mivario.android.model.Room;
import com.mivario.android.model.User;
import com.mivario.android.tv.views.PosterVH;
import com.mivario.android.tv.views.TVDelegatedAdapter;
import com.mivario.android.tv.views.TVVirtualLayoutManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainRoomRecHelper {
    private static final String TAG = "MainRoomRecHelper";
    private RecyclerView mRecyclerView;
    private DRoomAdapter mAllAdapter;
    private TVVirtualLayoutManager mLayoutManager;
    private DPosterAdapter mPosterAdapter;
    private DelegateAdapter mDelegateAdapter;
    private List<DelegateAdapter.Adapter> mDelegateAdapters;
    private Context mContext;
    private TextView mTvAnnounce;

    public MainRoomRecHelper(Context context, RecyclerView recv) {
        mRecyclerView = recv;
        mContext = context;
        // The context must be an Activity whose layout contains R.id.tv_text, or this cast fails.
        // The view is looked up here so updateAnnounce can be called at any point after
        // construction.
        mTvAnnounce = (TextView) ((Activity) context).findViewById(R.id.tv_text);
        initRecyclerView();
    }

    /**
     * Null until setRoomList is called. The all-toys header reads this for its count and reports
     * zero items while it is null or holds no machines.
     */
    private Machines mMachines = null;

    public void setRoomList(Machines list) {
        mMachines = list;
        mAllAdapter.setRoomList(mMachines);
        // The header sections take their item counts from other sections' data, so every section
        // is notified and not just the room grid. This way a header appears, disappears or updates
        // its count together with its grid.
        for (DelegateAdapter.Adapter d : mDelegateAdapters) {
            d.notifyDataSetChanged();
        }
        mDelegateAdapter.notifyDataSetChanged();
    }

    /**
     * Only DRoomAdapter sections receive the update; the one registered here is mAllAdapter.
     */
    public void updateRoomStateView(Room room) {
        for (DelegateAdapter.Adapter d : mDelegateAdapters) {
            if (d instanceof DRoomAdapter) {
                ((DRoomAdapter) d).updateRoomStateView(room);
            }
        }
    }

    public void updateAnnounce(String annouce) {
        mTvAnnounce.setText(annouce);
    }

    private void initRecyclerView() {
        mLayoutManager = new TVVirtualLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);


        //设置recycle复用池的数量
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // This caps recycled holders of view type 0 at 20. The other view types keep the pool's
        // default cap.
        recycledViewPool.setMaxRecycledViews(0, 20);
        mRecyclerView.setRecycledViewPool(recycledViewPool);
        //设置适配器
        mDelegateAdapter = new DelegateAdapter(mLayoutManager, true);
        mRecyclerView.setAdapter(mDelegateAdapter);

        // The 80dp dimension is resolved to pixels, so it can be compared with the pixel scroll
        // offset below.
        final float scrollOffsetMin = mContext.getResources().getDimension(R.dimen.dp_80);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops close to the top, the list snaps back to the first item so
                // the top rows are not left half hidden. For example, if the threshold is 160 px
                // and scrolling stops at an offset of 100 px, the list smooth-scrolls to position
                // 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.computeVerticalScrollOffset() < scrollOffsetMin) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        addDAdapters();
    }

    private void addDAdapters() {
        // The order of insertion is the display order: poster header, posters, all-toys header,
        // rooms.
        mDelegateAdapters = new LinkedList<>();

        mDelegateAdapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {
            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View tvHead = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.rc_item_room_head, parent, false);
                return new SimpleTvVH(tvHead);
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                // The count comes from the poster section, which is the size of Poster.posters.
                holder.tvText.setText(mContext.getString(R.string.label_poster)
                        + " (" + mPosterAdapter.getItemCount() + ")");
            }

            @Override
            public int getItemCount() {
                // The header exists as a single row only while there is at least one poster. With
                // no posters it has zero items and takes no space.
                return mPosterAdapter.getItemCount() == 0 ? 0 : 1;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }

            @Override
            public int getItemViewType(int position) {
                return 112;
            }
        });
        mPosterAdapter = new DPosterAdapter();
        mLayoutManager.addAdapter(mPosterAdapter);
        mDelegateAdapters.add(mPosterAdapter);

        mDelegateAdapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {
            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View tvHead = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.rc_item_room_head, parent, false);
                return new SimpleTvVH(tvHead);
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                // This runs only when getItemCount below returns 1, and that requires mMachines
                // and its array to be non-null. The dereference is therefore guarded.
                holder.tvText.setText(mContext.getString(R.string.label_all_toys)
                        + " (" + mMachines.Machines.length + ")");
            }

            @Override
            public int getItemCount() {

                return mMachines == null || mMachines.Machines == null ||
                        mMachines.Machines.length <= 0 ? 0 : 1;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }

            @Override
            public int getItemViewType(int position) {
                return 112;
            }
        });
        mAllAdapter = new DRoomAdapter();
        mLayoutManager.addAdapter(mAllAdapter);
        mDelegateAdapters.add(mAllAdapter);

        // This must run after every section has been created. The list order set here becomes the
        // on-screen section order.
        mDelegateAdapter.setAdapters(mDelegateAdapters);
    }

    /**
     * A room grid with five per row. It holds its own list of rooms, which clicks, binds and
     * in-place state updates all index by position.
     */
    public class DRoomAdapter extends TVDelegatedAdapter<RoomGridVH> {
        private ArrayList<Room> mRoomList = null;

        /**
         * Copies the array into a fresh list. A null argument or a null array gives an empty list
         * rather than null, so getItemCount returns 0.
         */
        public void setRoomList(Machines list) {
            mRoomList = new ArrayList<>();
            if (list != null && list.Machines != null) {
                for (int i = 0; i < list.Machines.length; i++) {
                    mRoomList.add(list.Machines[i]);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show up on
         * the next bind.
         */
        public void setRoomList(ArrayList<Room> list) {
            mRoomList = list;
            notifyDataSetChanged();
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the clicked view's tag holding a ViewIndex whose viewIndex is the
                // item's position within this section's list.
                TVVirtualLayoutManager.ViewIndex viewHolderIndex = (TVVirtualLayoutManager.ViewIndex) v.getTag();
                Room room = mRoomList.get(viewHolderIndex.viewIndex);
                LogManager.d(TAG, "room " + room.Id);
                URLManager.getInstance().openPage(mContext, URLManager.PAGE_ROOM, "id", room.Id);
                SoundManager.getInstance().playRoomClick();
            }
        };

        @Override
        public int getColNum() {
            return 5;
        }

        @Override
        public RoomGridVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.rc_item_room, parent, false);
            RoomGridVH vh = new RoomGridVH(item, true);
            item.setOnClickListener(mOnClickListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(RoomGridVH vh, int position) {
            super.onBindViewHolder(vh, position);
            Room room = mRoomList.get(position);
            ImageManager.getInstance().renderUrl(vh.ivCover, room.CoverUrl);
            User u = AuthManager.getInstance().getUser();
            String name = room.DisplayName;
            // Admin users see the room id in front of the name; for example, id 12 and name Bear
            // show as "[12] Bear".
            if (u != null && u.AdminUser) {
                name = "[" + room.Id + "] " + name;
            }
            vh.tvName.setText(name);
            // Converting to a String makes setText use its text overload instead of treating a
            // number as a resource id.
            vh.tvPrice.setText(room.GameFee + "");
            updateStateView(vh.ivState, vh.ivMaintain, room);
        }

        @Override
        public int getItemCount() {
            return mRoomList != null ? mRoomList.size() : 0;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // With auto-expand off, a short last row keeps its cell width instead of stretching.
            // For example, 12 rooms lay out as rows of 5, 5 and 2.
            GridLayoutHelper layoutHelper = new GridLayoutHelper(getColNum());
            layoutHelper.setAutoExpand(false);
            return layoutHelper;
        }

        @Override
        public int getItemViewType(int position) {
            return 113;
        }

        /**
         * The status text sets the badge background. Idle and playing each have their own
         * background and hide the sub-state view. Any other value, including null, uses the repair
         * background and shows the sub-state view.
         */
        public void updateStateView(TextView ivState, View ivSubState, Room room) {
            ivState.setText(room.DisplayStatus);
            if (Room.STATE_TEXT_IDLE.equals(room.DisplayStatus)) {
                ivState.setBackgroundResource(R.drawable.bg_state_free);
                ivSubState.setVisibility(View.GONE);
            } else if (Room.STATE_TEXT_PLAYING.equals(room.DisplayStatus)) {
                ivState.setBackgroundResource(R.drawable.bg_state_play);
                ivSubState.setVisibility(View.GONE);
            } else {
                ivSubState.setVisibility(View.VISIBLE);
                ivState.setBackgroundResource(R.drawable.bg_state_repair);
            }
        }

        /**
         * Finds the first stored room with the same Id and copies the new state into it, so later
         * rebinds show the new state. It then repaints that room's holder if one is available. Ids
         * that do not match any stored room are ignored.
         */
        public void updateRoomStateView(Room room) {
            if (mRoomList == null ||
                    mRoomList.isEmpty() ||
                    room == null) {
                return;
            }
            for (int i = 0; i < mRoomList.size(); i++) {
                Room entity = mRoomList.get(i);
                if (entity.Id == room.Id) {
                    entity.cloneState(room);
                    // A null holder means no view is currently showing that room. The cloned state
                    // is applied when the room is next bound.
                    RoomGridVH vh = getViewByIndex(i);
                    if (vh != null) {
                        updateStateView(vh.ivState, vh.ivMaintain, room);
                    }
                    return;
                }
            }
        }
    }

    /**
     * A two-column poster grid backed by the static Poster.posters list. Clicking a poster hands
     * that poster's web target to URLManager.
     */
    public class DPosterAdapter extends TVDelegatedAdapter<PosterVH> {

        @Override
        public int getColNum() {
            return 2;
        }

        /**
         * Used so that initial focus is given to the first poster once, when the screen first
         * shows.
         */
        private boolean firstBind = true;
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TVVirtualLayoutManager.ViewIndex viewHolderIndex = (TVVirtualLayoutManager.ViewIndex) v.getTag();
                Poster poster = Poster.posters.get(viewHolderIndex.viewIndex);
                URLManager.getInstance().handleUrl(mContext, poster.posterWeb);
                SoundManager.getInstance().playRoomClick();
            }
        };

        @Override
        public PosterVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.tv_item_poster, parent, false);
            PosterVH vh = new PosterVH(item);
            vh.setOnClickListener(mOnClickListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(final PosterVH vh, int position) {
            super.onBindViewHolder(vh, position);
            Poster poster = Poster.posters.get(position);
            ImageManager.getInstance().renderUrl(vh.poster, poster.posterImage);

            // The 200 ms delay gives the new view time to be laid out before it requests focus.
            // The flag is cleared inside the runnable, not at the moment of binding.
            if (firstBind && position == 0) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vh.requestFocus();
                        firstBind = false;
                    }
                }, 200);
            }
        }

        @Override
        public int getItemCount() {
            // Poster.posters must be non-null. Its size also decides whether the poster header is
            // shown.
            return Poster.posters.size();
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            GridLayoutHelper layoutHelper = new GridLayoutHelper(getColNum());
            layoutHelper.setAutoExpand(false);
            return layoutHelper;
        }

        @Override
        public int getItemViewType(int position) {
            return 114;
        }
    }
}
