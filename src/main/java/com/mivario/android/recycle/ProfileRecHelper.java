/*
 * Builds and drives a TV profile screen made of one RecyclerView: a profile header, then an
 * "available" grid and a "recent" grid of prize items, each grid preceded by a label row that
 * appears only when the grid has items. The constructor wires a vlayout DelegateAdapter with five
 * sub-adapters in fixed order, and the update methods replace grid data and then notify every
 * sub-adapter. Tapping an available item opens a detail dialog that leads either to a refund API
 * call or into a delivery flow. The delivery flow moves between an address-entry dialog and a fee
 * confirmation dialog, and both share the meAddress field.
 */
package com.mivario.android.recycle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.mivario.android.R;
import com.mivario.android.activity.BaseActivity;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.model.Address;
import com.mivario.android.model.GoodieOrderItem;
import com.mivario.android.model.Product;
import com.mivario.android.model.RecordInfo;
import com.mivario.android.model.ShippingFee;
import com.mivario.android.model.User;
import com.mivario.android.model.UserRecord;
import com.mivario.android.tv.views.TVDelegatedAdapter;
import com.mivario.android.tv.views.TVVirtualLayoutManager;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.utils.StringUtils;
import com.mivario.android.views.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProfileRecHelper {
    private static final String TAG = ProfileRecHelper.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private Context mContext;
    private TVVirtualLayoutManager mLayoutManager;

    private DelegateAdapter mDelegateAdapter;
    /**
     * Holds the sub-adapters in display order: profile header, available label, available grid,
     * recent label, recent grid; the delegate adapter renders them in this same order.
     */
    private LinkedList<DelegateAdapter.Adapter> mDelegateAdapters;
    /**
     * Assigned only when the RecyclerView creates the header holder, so it stays null until the
     * first layout pass.
     */
    private ProfileHeadVH mProfileHeadVH;

    private DisplayItemAdapter mAvailableAdapter;
    private DisplayItemAdapter mRecentAdapter;

    /**
     * Shipping address used by the delivery flow; it stays null until updateAddresses or the
     * address dialog sets it, and while it is null a delivery request opens the address dialog
     * first.
     */
    private Address meAddress;

    /**
     * One grid cell's data, filled either from an order item (all fields) or from a record (only
     * Goodie, CreatedAt and DisplayStatus), so Id, RefundCoin and GoodieOrderItem are left at 0 or
     * null for recent records.
     */
    public class DisplayItem {
        public GoodieOrderItem GoodieOrderItem;
        public Product Goodie;
        public Date CreatedAt;
        public String DisplayStatus;
        public int RefundCoin;
        public int Id;
    }

    public ProfileRecHelper(Context context, RecyclerView rv) {
        mRecyclerView = rv;
        mContext = context;
        initRecyclerView();
    }

    /**
     * Relies on mProfileHeadVH, which exists only after the header row has been created, so this
     * must run after the RecyclerView has laid out at least once.
     */
    public void setProfile(User user, UserRecord record) {
        mProfileHeadVH.setProfile(user, record);
        updateRecords(record.RecentRecords);
    }

    /**
     * Copies each order item into a DisplayItem that keeps a reference to the source item; the
     * non-null GoodieOrderItem is what makes the cell open the detail dialog when tapped.
     */
    public void updateAvailable(GoodieOrderItem[] orderItems) {
        List<DisplayItem> items = new ArrayList<>();
        for (GoodieOrderItem item : orderItems) {
            DisplayItem di = new DisplayItem();
            di.GoodieOrderItem = item;
            di.Goodie = item.Goodie;
            di.CreatedAt = item.CreatedAt;
            di.DisplayStatus = item.DisplayStatus;
            di.RefundCoin = item.RefundCoin;
            di.Id = item.Id;
            items.add(di);
        }
        mAvailableAdapter.setDisplayItems(items);
        // Every sub-adapter is notified, not only the grid, because each label adapter's count (0
        // or 1) is derived from its grid's count and has to be re-read.
        for (DelegateAdapter.Adapter adapter : mDelegateAdapters) {
            adapter.notifyDataSetChanged();
        }
        mDelegateAdapter.notifyDataSetChanged();
    }

    /**
     * Records carry no order item, so these cells leave GoodieOrderItem null and their click
     * handler does nothing.
     */
    public void updateRecords(RecordInfo[] sessions) {
        List<DisplayItem> items = new ArrayList<>();
        for (RecordInfo item : sessions) {
            DisplayItem di = new DisplayItem();
            di.Goodie = item.Goodie;
            di.CreatedAt = item.CreatedAt;
            di.DisplayStatus = item.DisplayStatus;
            items.add(di);
        }
        mRecentAdapter.setDisplayItems(items);
        for (DelegateAdapter.Adapter adapter : mDelegateAdapters) {
            adapter.notifyDataSetChanged();
        }
        mDelegateAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps only the last address of the array, for example index 2 of three; an empty array
     * leaves any earlier address in place.
     */
    public void updateAddresses(Address[] addresses) {
        if (addresses.length > 0) {
            meAddress = addresses[addresses.length - 1];
        }
    }

    /**
     * The layout manager is created first because the DelegateAdapter constructor takes it, and
     * the sub-adapters are added only after the delegate exists.
     */
    private void initRecyclerView() {
        mLayoutManager = new TVVirtualLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Allows up to 20 recycled holders of view type 0 in the pool attached to this
        // RecyclerView.
        viewPool.setMaxRecycledViews(0, 20);
        mRecyclerView.setRecycledViewPool(viewPool);

        mDelegateAdapter = new DelegateAdapter(mLayoutManager, true);
        mRecyclerView.setAdapter(mDelegateAdapter);

        addDAdapters();
    }

    /**
     * Each label adapter reads its grid's item count, so the grids are created just before their
     * labels and registered right after them.
     */
    private void addDAdapters() {
        mDelegateAdapters = new LinkedList<>();

        // 1, profile
        mDelegateAdapters.add(new DelegateAdapter.Adapter<ProfileHeadVH>() {

            @Override
            public ProfileHeadVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_profile, parent, false);
                // Besides storing the holder for setProfile, hands the holder's balance views to
                // the hosting activity, which must be a BaseActivity or this cast throws.
                mProfileHeadVH = new ProfileHeadVH(itemView);
                ((BaseActivity) mContext).hookTvBalance(mProfileHeadVH.tvBalance, mProfileHeadVH.mTvBalanceValue);
                return mProfileHeadVH;
            }

            @Override
            public void onBindViewHolder(ProfileHeadVH holder, int position) {

            }

            @Override
            public int getItemCount() {
                // Exactly one header row, always present, even before setProfile supplies data.
                return 1;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }

            @Override
            public int getItemViewType(int position) {
                // Gives the header a view type of its own, distinct from 112 used by both label
                // rows.
                return 111;
            }
        });

        // 2, Available TAG and Available
        mAvailableAdapter = new DisplayItemAdapter();
        mDelegateAdapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {

            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room_head, parent, false);
                return new SimpleTvVH(itemView);
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                holder.tvText.setText(R.string.label_profile_available);
            }

            @Override
            public int getItemCount() {
                // Shows the label row only when the available grid has at least one item; with an
                // empty or unset list the label disappears along with the grid.
                return (mAvailableAdapter.getItemCount() > 0) ? 1 : 0;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }

            @Override
            public int getItemViewType(int position) {
                // Same view type as the recent label, so the two label rows use the same holder
                // class and layout.
                return 112;
            }
        });
        mLayoutManager.addAdapter(mAvailableAdapter);
        mDelegateAdapters.add(mAvailableAdapter);

        // 3, Recent TAG and Recent
        mRecentAdapter = new DisplayItemAdapter();
        mDelegateAdapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {

            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room_head, parent, false);
                return new SimpleTvVH(itemView);
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                holder.tvText.setText(R.string.label_profile_recent);
            }

            @Override
            public int getItemCount() {
                return (mRecentAdapter.getItemCount() > 0) ? 1 : 0;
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
        mLayoutManager.addAdapter(mRecentAdapter);
        mDelegateAdapters.add(mRecentAdapter);

        // Installs the full list at once; adding or removing sections means changing both this
        // list and the notify loops in the update methods.
        mDelegateAdapter.setAdapters(mDelegateAdapters);
    }

    /**
     * Fills the detail dialog from one available item and wires its two actions: refund calls the
     * API directly, while deliver closes this dialog and continues in the address or fee dialog.
     */
    protected void showGoodieDialog(DisplayItem displayItem) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.tv_dialog_goodie, null);
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        // bind data resource
        // icon
        SimpleDraweeView goodie = (SimpleDraweeView) inflate.findViewById(R.id.iv_goodie);
        // The cover is set only when the product has at least one image; otherwise the view keeps
        // its layout default.
        if (displayItem.Goodie.Images.length > 0) {
            goodie.setImageURI(displayItem.Goodie.Images[0]);
        }
        // title
        TextView titleView = (TextView) inflate.findViewById(R.id.goodie_title);
        titleView.setText(displayItem.Goodie.DisplayName);
        //catch
        TextView createTime = (TextView) inflate.findViewById(R.id.goodie_catch_time);
        createTime.setText(StringUtils.formatDate(displayItem.CreatedAt.getTime(), "yyyy-MM-dd HH:mm:ss"));
        // id
        TextView catchId = (TextView) inflate.findViewById(R.id.record_catch_id);
        catchId.setText("ID." + displayItem.Id);
        TextView productId = (TextView) inflate.findViewById(R.id.record_product_id);
        productId.setText(displayItem.Goodie.Sku);
        TextView catchStatus = (TextView) inflate.findViewById(R.id.record_status);
        catchStatus.setText(displayItem.DisplayStatus);

        View refundSection = inflate.findViewById(R.id.record_refund_section);
        View deliverSection = inflate.findViewById(R.id.record_deliver_address);
        TextView refundView = (TextView) inflate.findViewById(R.id.record_refund);
        View requestRefund = inflate.findViewById(R.id.btn_request_refund);
        View requestDeliver = inflate.findViewById(R.id.btn_request_deliver);
        ImageView resultView = (ImageView) inflate.findViewById(R.id.goodie_catch_result);
        // The result icon and both action buttons are shown unconditionally, whatever
        // DisplayStatus says.
        resultView.setImageResource(R.drawable.icon_catch_success);
        requestRefund.setVisibility(View.VISIBLE);
        requestDeliver.setVisibility(View.VISIBLE);
        refundView.setVisibility(View.VISIBLE);
        //显示退款金额
        refundView.setText("" + displayItem.Goodie.RefundCoin);
        refundSection.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the address area still takes up its space in the layout.
        deliverSection.setVisibility(View.INVISIBLE);
        // Puts the remote's initial focus on the deliver button.
        requestDeliver.requestFocus();

        // deal refund
        requestRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests a refund for this single order item; on success it refreshes the
                // activity's balance and item lists and closes the dialog, and on failure the
                // dialog stays open with no message from this code.
                APIHandler.api(APIManager.API.SHIPPING_CREATE_REFUND, "GoodieOrderItemIds", new int[]{displayItem.Id}).executeAsync(mContext, new APIHandler.Listener<ProfileActivity>() {
                    @Override
                    public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                        if (result.isSuccess()) {
                            ToastUtils.showNormalToast("申请退币成功");
                            Log.d(TAG, "refund result " + result.data.toString());
                            // refresh balance and the prizes left to ship
                            ((ProfileActivity) mContext).requestBalance(true);
                            ((ProfileActivity) mContext).refresh();
                            dialog.dismiss();
                        }
                    }
                });

            }
        });
        // deal deliver
        requestDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed first so that only one dialog is on screen when the next one opens.
                dialog.dismiss();
                // no address , get address first
                if (meAddress == null) {
                    showAddressDialog();
                } else {
                    showDeliverAskDialog();
                }
            }
        });
        dialog.show();
    }

    /**
     * Ships all available items together, not just the one that was tapped: it asks the server for
     * the fee and then shows a confirmation dialog with the address, item count and fee.
     */
    private void showDeliverAskDialog() {
        if (meAddress != null) {
            // ships every available goodie at once
            final int[] goodieItems = new int[mAvailableAdapter.getItemCount()];
            List<DisplayItem> items = mAvailableAdapter.displayItems;
            for (int i = 0; i < items.size(); i++) {
                goodieItems[i] = items.get(i).Id;
            }

            // The dialog is built only after a successful fee reply; on failure nothing is shown.
            APIHandler.api(APIManager.API.SHIPPING_ORDER_FEE_QUERY, "AddressId", meAddress.Id, "GoodieOrderItemIds", goodieItems).executeAsync(mContext, new APIHandler.Listener<ProfileActivity>() {
                @Override
                public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                        ShippingFee fee = GsonHelper.access(result.data, ShippingFee.class, "ShippingFee");

                        View inflate = LayoutInflater.from(mContext).inflate(R.layout.tv_dialog_deliver_ask, null);
                        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
                        dialog.setContentView(inflate);
                        dialog.setCanceledOnTouchOutside(true);
                        // bind data resource
                        TextView deliverName = (TextView) inflate.findViewById(R.id.deliver_name);
                        deliverName.setText(meAddress.ReceiverName);
                        TextView deliverMobile = (TextView) inflate.findViewById(R.id.deliver_mobile);
                        deliverMobile.setText(meAddress.ReceiverMobile);
                        TextView deliverAddress = (TextView) inflate.findViewById(R.id.deliver_address);
                        deliverAddress.setText(meAddress.ReceiverAddress);

                        TextView deliverNum = (TextView) inflate.findViewById(R.id.deliver_num);
                        deliverNum.setText(goodieItems.length+"个");
                        TextView deliverFee = (TextView) inflate.findViewById(R.id.deliver_fee);
                        // Removes a fixed label prefix from the server's fee text, so only the
                        // value is shown next to the dialog's own fee label.
                        String feetext = fee.Text.replace("邮费：", "");
                        deliverFee.setText(feetext);
                        // edit again
                        View edit = inflate.findViewById(R.id.btn_edit_deliver);
                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Going back to the address dialog lets the user change the
                                // address; saving or cancelling there reopens this fee dialog with
                                // fresh data.
                                showAddressDialog();
                            }
                        });

                        // deliver the goodie
                        View confirm = inflate.findViewById(R.id.btn_confirm_deliver);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the meAddress value at click time and the same item Ids
                                // that were priced; on success it refreshes the activity and
                                // closes the dialog.
                                APIHandler.api(APIManager.API.SHIPPING_CREATE_ORDER, "AddressId", meAddress.Id, "GoodieOrderItemIds", goodieItems).executeAsync(mContext, new APIHandler.Listener<ProfileActivity>() {
                                    @Override
                                    public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                                        if (result.isSuccess()) {
                                            // refresh the ui
                                            context.refresh();
                                            ToastUtils.showNormalToast("发货成功！");
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        dialog.show();
                        // Focus is requested after show() so the confirm button is focused once
                        // the dialog is on screen.
                        confirm.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Lets the user enter or edit the shipping address, prefilled from meAddress when one exists,
     * and then continues to the fee confirmation.
     */
    private void showAddressDialog() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.tv_dialog_deliver, null);
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        // bind data resource
        EditText deliverName = (EditText) inflate.findViewById(R.id.deliver_name);
        EditText deliverMobile = (EditText) inflate.findViewById(R.id.deliver_mobile);
        EditText deliverAddress = (EditText) inflate.findViewById(R.id.deliver_address);
        if (meAddress != null) {
            deliverName.setText(meAddress.ReceiverName);
            deliverMobile.setText(meAddress.ReceiverMobile);
            deliverAddress.setText(meAddress.ReceiverAddress);
        }
        deliverName.requestFocus();

        // save the address
        View confirm = inflate.findViewById(R.id.btn_confirm_deliver);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates the address book entry from the text as typed; this code applies no
                // empty or format check before sending.
                APIHandler.api(APIManager.API.SHIPPING_ADDRESSBOOK_CREATE, "ReceiverName", deliverName.getText().toString(), "ReceiverMobile", deliverMobile.getText().toString(),
                        "ReceiverAddress",deliverAddress.getText().toString()).executeAsync(mContext, new APIHandler.Listener<ProfileActivity>() {

                    @Override
                    public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                        // On success the returned address replaces meAddress only if it parsed, so
                        // a reply without it keeps the old address and the fee dialog still opens.
                        if (result.isSuccess()) {
                            Address address = GsonHelper.access(result.data, Address.class, "Address");
                            if (address != null) {
                                meAddress = address;
                            }
                            // show dialog
                            showDeliverAskDialog();
                        }
                    }
                });

                // Dismisses right after starting the request instead of waiting for it, so a
                // failed save closes the dialog without opening anything else.
                dialog.dismiss();
            }
        });

        // Back or an outside touch returns to the fee dialog, but only when an address is already
        // known; otherwise the delivery flow just ends.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (meAddress != null) {
                    showDeliverAskDialog();
                }
            }
        });
        dialog.show();
        confirm.requestFocus();
    }

    /**
     * 娃娃列表Adapter
     */
    private class DisplayItemAdapter extends TVDelegatedAdapter<RoomGridVH> {

        /**
         * Replaced as a whole by setDisplayItems, and null until the first update.
         */
        public List<DisplayItem> displayItems;

        public DisplayItemAdapter() {

        }

        @Override
        public int getColNum() {
            // Six cells per row, and onCreateLayoutHelper uses this value for the grid span.
            return 6;
        }

        @Override
        public RoomGridVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room, parent, false);
            // Passing false puts the holder in catch-time mode: price and state views are hidden
            // and the timestamp is shown.
            return new RoomGridVH(itemView, false);
        }

        @Override
        public void onBindViewHolder(RoomGridVH vh, int position) {

            // The superclass bind runs first, before the cell data is applied.
            super.onBindViewHolder(vh, position);

            final DisplayItem item = displayItems.get(position);
            // Falls back to a null URL when the product, its image array or its first image is
            // missing, and the name falls back to an empty string in the same way; CreatedAt has
            // no fallback.
            ImageManager.getInstance().renderUrl(vh.ivCover, (item.Goodie != null && item.Goodie.Images != null && item.Goodie.Images.length != 0) ? item.Goodie.Images[0] : null);
            vh.tvName.setText((item.Goodie != null && item.Goodie.DisplayName != null) ? item.Goodie.DisplayName : "");
            vh.tvCatchTime.setText(StringUtils.formatDate(item.CreatedAt.getTime(),"yyyy-MM-dd HH:mm:ss"));
            // A new listener is set on every bind, so a recycled view always opens the item bound
            // to it last.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show dialog
                    if (item.GoodieOrderItem != null) {
                        showGoodieDialog(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts zero while no list has been set, which also hides the matching label row.
            return displayItems != null ? displayItems.size() : 0;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            GridLayoutHelper layoutHelper = new GridLayoutHelper(getColNum());
            // With auto-expand off, a partial last row keeps normal cell widths instead of
            // stretching to fill the row.
            layoutHelper.setAutoExpand(false);
            return layoutHelper;
        }

        public void setDisplayItems(List<DisplayItem> items) {
            // Only swaps the reference; the caller has to notify the adapters, as updateAvailable
            // and updateRecords do.
            this.displayItems = items;
        }

    }
}
