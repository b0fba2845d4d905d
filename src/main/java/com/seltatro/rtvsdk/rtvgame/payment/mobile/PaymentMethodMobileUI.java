/*
 * Builds a QR code payment view for accounts that are not visitors. setup reads the activity and
 * the payment URL from the Querier, draws the URL as a QR code in the inflated layout's image
 * view, and starts an RTVVerifier. The verifier's result is passed to the PaymentDialogTV on the
 * UI thread. onBack stops that verifier and returns the index that setup stored, so it depends on
 * setup having created the verifier. createQRCode is a static helper that draws the code inside a
 * white border.
 */
package com.seltatro.rtvsdk.rtvgame.payment.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltatro.rtvsdk.api.RTVSDK;
import com.seltatro.rtvsdk.rtvgame.IBackable;
import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.rtvsdk.rtvgame.RTVVerifier;
import com.seltatro.rtvsdk.rtvgame.payment.PaymentDialogTV;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PaymentMethodMobileUI extends RelativeLayout implements IBackable {

    private static final String TAG = PaymentMethodMobileUI.class.getSimpleName();

    /**
     * Saved by setup only when the account is not a visitor; dialogIndex is the value onBack hands
     * back.
     */
    private PaymentDialogTV dialog;
    private int dialogIndex;
    /**
     * Created in setup only after a URL is found, so it stays null for visitors and when the URL
     * is missing.
     */
    private RTVVerifier verifier;

    public PaymentMethodMobileUI(Context context) {
        super(context);

        init(context);
    }

    public PaymentMethodMobileUI(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Inflates the layout into this RelativeLayout itself, so findViewById in setup searches the
     * inflated children for pay_qcode_image.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_payment_wechat, this);
    }

    /**
     * Returns true only when the QR code is shown and the verifier has started. A visitor, a null
     * URL, or any exception from the queries, the Activity cast or the rendering shows a toast and
     * returns false, and the plugin treats false as having no view.
     */
    boolean setup(final PaymentDialogTV dialog, Querier querier, int index) {
        boolean setup = false;
        // A visitor stops here before any field is set.
        if (RTVSDK.isVisitor()) {
            dialog.showToast("请先绑定账号，才可以使用手机支付！");
        } else {
            this.dialog = dialog;
            dialogIndex = index;
            try {
                // The "context" entry must be an Activity; any other type throws
                // ClassCastException and ends in the catch below.
                final Activity activity = (Activity) querier.query("context");
                String paymentQrCodeUrl = (String) querier.query("com.seltatro.pay.mobile.url");

                if (paymentQrCodeUrl == null) {
                    dialog.showToast("产品支付码生成错误");
                } else {
                    ImageView paymentQrCodeView = (ImageView) findViewById(R.id.pay_qcode_image);
                    // With 320 and 20, the code fills a 280 by 280 area framed by a 20 pixel white
                    // border.
                    paymentQrCodeView.setImageBitmap(createQRCode(paymentQrCodeUrl, 320, 320, 20));

                    verifier = new RTVVerifier(RTVModuleImpl.getInstance().getGameApi(), false);
                    // The verifier may call back on another thread, so the result is re-posted
                    // through runOnUiThread before it reaches dialog.done.
                    verifier.verify(querier, new Callback() {

                        @Override
                        public <T> void done(final T ret, final Exception e) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (ret != null) {
                                        dialog.done(ret, e);
                                    } else {
                                        dialog.done(null, e);
                                    }
                                }
                            });
                        }
                    });

                    setup = true;
                }
            } catch (Exception e) {
                dialog.showToast("微信支付码生成错误");
            }
        }

        return setup;
    }

    @Override
    public int onBack() {
        // Stops the verifier that setup started and returns the index stored there.
        verifier.stop();
        return dialogIndex;
    }

    /**
     * Returns null for a null or empty string, or when ZXing throws WriterException. Otherwise it
     * returns a width by height ARGB_8888 bitmap.
     */
    static Bitmap createQRCode(final String str, int width, int height, int exclude) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                Log.i(TAG, "create qrcode with width:" + width + " height:" + height + " border:" + exclude);

                @SuppressWarnings("serial")
                Hashtable<EncodeHintType, Integer> hints = new Hashtable<EncodeHintType, Integer>() {

                    {
                        // ZXing adds no quiet zone of its own; the exclude border drawn below
                        // serves as one.
                        put(EncodeHintType.MARGIN, 0); // margin
                    }
                };
                // The encoder is asked for the inner area only, for example 320 - 2*20 = 280 per
                // side.
                BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width - exclude * 2,
                        height - exclude * 2, hints);

                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixels within exclude of any edge are white. Inside, matrix coordinates
                        // are shifted by exclude, so pixel (20,20) reads module (0,0).
                        if (x < exclude || y < exclude || x >= width - exclude || y >= height - exclude) {
                            pixels[y * width + x] = 0xffffffff;
                        } else if (matrix.get(x - exclude, y - exclude)) {
                            // A set module becomes opaque black; every other pixel becomes opaque
                            // white.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals width because pixels is stored row by row at index y*width+x.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                Log.e(TAG, "qrcode create failed", e);
            }
        }
        return bitmap;
    }

}
