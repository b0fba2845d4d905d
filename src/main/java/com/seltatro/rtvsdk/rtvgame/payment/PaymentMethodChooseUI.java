/*
 * Lays out one focusable square button per supported payment plugin on top of the inflated chooser
 * layout, placed on a grid of fixed dimension resources, and focuses the requested button.
 * Clicking a button sends its plugin and position to the owning PaymentDialogTV's onLoadPayment,
 * so setup must run before any click.
 */
package com.seltatro.rtvsdk.rtvgame.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltatro.rtvsdk.rtvgame.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodChooseUI extends RelativeLayout {
    private final static String TAG = PaymentMethodChooseUI.class.getSimpleName();

    /**
     * Buttons in plugin order, so a list position equals the plugin's index.
     */
    private List<ImageView> buttons;

    private PaymentDialogTV dialog;

    public PaymentMethodChooseUI(Context context) {
        super(context);
        init(context);
    }

    public PaymentMethodChooseUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_payment_choose, this);

        buttons = new ArrayList<>();
    }

    private void createButton(final RTVPayment.RTVPaymentPlugin plugin, final int index, int total) {
        Context context = getContext();

        ImageView imageView = new ImageView(context);
        imageView.setFocusable(true);
        imageView.setBackgroundResource(plugin.getButtonRes());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.onLoadPayment(plugin, index);
            }
        });

        // Position table: one button sits at left dp_438; two sit at dp_347 and dp_530; three or
        // more take columns dp_318, dp_440 and dp_562 by index % 3. Up to three share the dp_150
        // row; with more, indexes 0 to 2 use the dp_110 row and every index from 3 up uses the
        // dp_240 row. Example: total 5, index 4 gives top dp_240 and left dp_440.
        int left = 0, top = 0;
        if (total <= 3) {
            top = context.getResources().getDimensionPixelSize(R.dimen.dp_150);

            if (total == 1) {
                left = context.getResources().getDimensionPixelSize(R.dimen.dp_438);
            } else if (total == 2) {
                if (index == 0) {
                    left = context.getResources().getDimensionPixelOffset(R.dimen.dp_347);
                } else {
                    left = context.getResources().getDimensionPixelOffset(R.dimen.dp_530);
                }
            }
        } else {
            if (index < 3) {
                top = context.getResources().getDimensionPixelSize(R.dimen.dp_110);
            } else {
                top = context.getResources().getDimensionPixelSize(R.dimen.dp_240);
            }
        }

        // Three buttons keep the dp_150 top set above but take their columns from this block.
        if (total >= 3) {
            if (index % 3 == 0) {
                left = context.getResources().getDimensionPixelOffset(R.dimen.dp_318);
            } else if (index % 3 == 1) {
                left = context.getResources().getDimensionPixelOffset(R.dimen.dp_440);
            } else if (index % 3 == 2) {
                left = context.getResources().getDimensionPixelOffset(R.dimen.dp_562);
            }
        }

        // Each button is a dp_110 square placed by its top and left margins.
        LayoutParams layout = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dp_110), context.getResources().getDimensionPixelSize(R.dimen.dp_110));
        layout.setMargins(left, top, 0, 0);

        addView(imageView, layout);

        buttons.add(imageView);
    }

    void setup(PaymentDialogTV dialog, List<RTVPayment.RTVPaymentPlugin> plugins, int index) {
        this.dialog = dialog;

        for (int i = 0; i < plugins.size(); i++) {
            final RTVPayment.RTVPaymentPlugin pp = plugins.get(i);

            createButton(pp, i, plugins.size());
        }

        // index must be a valid position in plugins; an empty list or an out-of-range index throws
        // here.
        buttons.get(index).requestFocus();
    }
}
