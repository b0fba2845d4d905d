/*
 * Shows one recharge option and starts payment when its price is clicked. The item being paid for
 * is not kept in a field: the click reads a RechargeConfig.RechargeItem from the item view's tag,
 * so whoever binds this holder must set that tag. Payment first checks login through RTVSDK and
 * then opens the recharge page.
 */
package com.mivario.android.tv.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.manager.URLManager;
import com.mivario.android.tv.config.RechargeConfig;
import com.seltatro.rtvsdk.api.RTVSDK;

public class RechargeVH extends RecyclerView.ViewHolder {
    private static final String TAG = RechargeVH.class.getSimpleName();

    @BindView(R.id.tv_recharge_desc)
    TextView mTvRechargeDesc;
    @BindView(R.id.tv_recharge_price)
    TextView mTvRechargePrice;
    public View mItemView;

    public RechargeVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mItemView = itemView;
    }

    public void setDescription(String desc) {
        mTvRechargeDesc.setText(desc);
    }

    public void setPrice(int price) {
        // Prefixes the ￥ sign to the integer, so 30 becomes "￥30", with no decimal places.
        mTvRechargePrice.setText("￥" + price);
    }

    public void requestFocus() {
        mTvRechargePrice.requestFocus();
    }


    @OnClick(R.id.tv_recharge_price)
    void tvRechargeClick() {
        // A missing tag makes the click do nothing, and a tag of any other type throws
        // ClassCastException.
        RechargeConfig.RechargeItem item = (RechargeConfig.RechargeItem) mItemView.getTag();
        if (item == null) return;
        payWithRuulai(item.ruulaiId, item.fen);
    }

    /**
     * Without a login, only a toast appears. Otherwise URLManager opens PAGE_RECHARGE, given the
     * id under item and the fen value under fen.
     */
    private void payWithRuulai(String item, int fen) {
        if (!RTVSDK.isLogined()) {
            Toast.makeText(mItemView.getContext(), "请先登录", Toast.LENGTH_LONG).show();
        } else {
            URLManager.getInstance().openPage(mItemView.getContext(), URLManager.PAGE_RECHARGE, "item", item, "fen", fen);
        }
    }
}
