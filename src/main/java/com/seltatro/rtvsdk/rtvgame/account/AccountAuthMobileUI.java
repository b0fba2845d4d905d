/*
 * Runs a numeric-keypad dialog that binds a phone number to the game account in stages: the user
 * types a number, asks for a code, types the code, and then either finishes or picks how to
 * resolve an existing binding. The field step records the stage (1 number entry, 2 code entry, 3
 * choice panel, 4 success, 5 error), and every key and button handler branches on it. Each server
 * action goes through the game API's "game/register" call or a relogin call and returns through a
 * Callback. Its UI update is then posted back to this view. setup must supply the dialog and ids
 * before any button is pressed. The result button hands the last server reply to the caller's
 * callback or, without one, to the dialog.
 */
package com.seltatro.rtvsdk.rtvgame.account;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatro.rtvsdk.rtvgame.IBackable;
import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.rtvgame.RTVDialog;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.ToastException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountAuthMobileUI extends RelativeLayout implements IBackable {

    private static final String TAG = AccountAuthMobileUI.class.getSimpleName();

    private Context context;

    private RTVDialog dialog;
    private Callback callback;
    /**
     * gameId and channel come only from setup and are sent with every register and relogin call.
     */
    private String gameId, channel;
    /**
     * Code most recently sent for verification. The force-bind request resends it, so it only has
     * a value after commitVerification has run.
     */
    private String lastVerification;

    private ImageView step1Image, step2Image, step3Image;
    /**
     * Current stage of the flow. It starts at 1 in init, becomes 2 after the code request
     * succeeds, 3 when the server offers a replacement, 4 on success and 5 after a failed bind or
     * exchange. Keypad OK, onBack and the step-3 buttons all test it.
     */
    private int step;

    private RelativeLayout numLay, exchangeLay, exchangeConflictLay, progressLay, resultLay;
    private TextView keyText, valueText, hintText, errorText, exchangeText, resultText;
    /**
     * Reply handed on when the result button is pressed. It stays null until a verification, bind
     * or exchange answers.
     */
    private Object lastRet;

    // phone number -> time (ms) before which no new code may be requested
    private static HashMap<String, Long> phoneMap;

    private RecyclerView recyclerView;
    private NumpadAdapter adapter;
    /**
     * Keypad labels in grid order: digits 1 to 9, the delete label, 0, then the OK label. The
     * click handler tells keys apart by this text, so the delete and OK labels must differ from
     * every digit.
     */
    private ArrayList<String> arrayList;

    private Button exchangeOK, exchangeCancel, exchangeConflictBind, exchangeConflictCancel, exchangeConflictMobile, resultOK;

    /**
     * The "replace" object from the verification reply. commitExchange reads uuid, or auth and
     * authid, from it, so the exchange buttons only act after a step-2 reply that carried replace.
     */
    private JSONObject exchange;

    public AccountAuthMobileUI(Context context) {
        super(context);
        init(context);
    }

    public AccountAuthMobileUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context cx) {
        LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, which lets the
        // findViewById calls below resolve them.
        inflater.inflate(R.layout.dialog_account_mobile, this);

        context = cx;
        step1Image = (ImageView) findViewById(R.id.account_step1);
        step2Image = (ImageView) findViewById(R.id.account_step2);
        step3Image = (ImageView) findViewById(R.id.account_step3);

        step = 1;
        numLay = (RelativeLayout) findViewById(R.id.account_num_lay);
        exchangeLay = (RelativeLayout) findViewById(R.id.account_exchange_lay);
        exchangeConflictLay = (RelativeLayout) findViewById(R.id.account_exchange_conflict_lay);
        progressLay = (RelativeLayout) findViewById(R.id.account_progress_lay);
        resultLay = (RelativeLayout) findViewById(R.id.account_result_lay);

        keyText = (TextView) findViewById(R.id.account_key);
        valueText = (TextView) findViewById(R.id.account_value);
        hintText = (TextView) findViewById(R.id.account_hint);
        errorText = (TextView) findViewById(R.id.account_error);

        recyclerView = (RecyclerView) findViewById(R.id.account_grid);

        exchangeText = (TextView) findViewById(R.id.account_exchange);
        resultText = (TextView) findViewById(R.id.account_result);
        exchangeOK = (Button) findViewById(R.id.account_exchange_ok);
        exchangeCancel = (Button) findViewById(R.id.account_exchange_cancel);
        exchangeConflictBind = (Button) findViewById(R.id.account_exchange_conflict_bind);
        exchangeConflictCancel = (Button) findViewById(R.id.account_exchange_conflict_cancel);
        exchangeConflictMobile = (Button) findViewById(R.id.account_exchange_conflict_mobile);
        resultOK = (Button) findViewById(R.id.account_result_ok);

        // Force bind is offered only on the conflict panel shown at step 3, and the step check
        // keeps a click in any other stage from sending a request. The panel is swapped for the
        // progress layout until the reply arrives.
        exchangeConflictBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step == 3) {
                    exchangeConflictLay.setVisibility(INVISIBLE);
                    progressLay.setVisibility(VISIBLE);

                    commitForceBind(new Callback() {
                        @Override
                        public <T> void done(T ret, Exception e) {
                            // post queues the UI update on this view's thread, whatever thread the
                            // API calls back on. An error sets step 5 and shows the failure text.
                            // A reply that prints as false shows the failure text but leaves step
                            // at 3. Any other reply sets step 4 with the success text.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "commitForceBind: " + ret);
                                    progressLay.setVisibility(INVISIBLE);
                                    resultLay.setVisibility(VISIBLE);

                                    if (e != null) {
                                        if (e instanceof ToastException) {
                                            showToast(((ToastException) e).getToast());
                                        } else {
                                            showToast("未知错误，请稍后重试");
                                        }
                                        step = 5;
                                        exchangeText.setText("登陆失败，点击确认返回游戏");
                                    } else if (("" + ret).equals("false")) {
                                        exchangeText.setText("登陆失败，点击确认返回游戏");
                                    } else {
                                        step = 4;
                                        exchangeText.setText("登陆成功，点击确认返回游戏");

                                        // Only an AccountDialogTV host is asked to refresh its
                                        // shown info after a success.
                                        if (dialog instanceof AccountDialogTV) {
                                            dialog.updateInfo();
                                        }
                                    }

                                    // lastRet is stored on every outcome, so the result button
                                    // passes on the JSON reply, false, or null after an error.
                                    lastRet = ret;

                                    resultOK.requestFocus();
                                }
                            });
                        }
                    });
                }
            }
        });

        // The plain exchange panel and the conflict panel's mobile button share this listener, so
        // it hides both panels before showing progress. Its outcome handling matches the
        // force-bind listener above.
        OnClickListener exchangeListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step == 3) {
                    exchangeLay.setVisibility(INVISIBLE);
                    exchangeConflictLay.setVisibility(INVISIBLE);
                    progressLay.setVisibility(VISIBLE);

                    commitExchange(new Callback() {
                        @Override
                        public <T> void done(T ret, Exception e) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "commitExchange: " + ret);
                                    progressLay.setVisibility(INVISIBLE);
                                    resultLay.setVisibility(VISIBLE);

                                    if (e != null) {
                                        if (e instanceof ToastException) {
                                            showToast(((ToastException) e).getToast());
                                        } else {
                                            showToast("未知错误，请稍后重试");
                                        }
                                        step = 5;
                                        exchangeText.setText("登陆失败，点击确认返回游戏");
                                    } else if (("" + ret).equals("false")) {
                                        exchangeText.setText("登陆失败，点击确认返回游戏");
                                    } else {
                                        step = 4;
                                        exchangeText.setText("登陆成功，点击确认返回游戏");

                                        if (dialog instanceof AccountDialogTV) {
                                            dialog.updateInfo();
                                        }
                                    }

                                    lastRet = ret;

                                    resultOK.requestFocus();
                                }
                            });
                        }
                    });
                }
            }
        };

        exchangeConflictMobile.setOnClickListener(exchangeListener);
        exchangeOK.setOnClickListener(exchangeListener);

        // Both cancel buttons dismiss the host dialog without delivering a result, so dialog must
        // already be set by setup.
        exchangeConflictCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        exchangeCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        resultOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A callback given in setup takes precedence; without one, the dialog itself
                // receives the result.
                if (callback != null) {
                    callback.done(lastRet, null);
                } else {
                    dialog.done(lastRet, null);
                }
            }
        });

        initGrid();
    }

    /**
     * Builds the twelve keypad labels and shows them in a three-column grid. That gives four rows,
     * with delete at the bottom left and OK at the bottom right.
     */
    private void initGrid() {
        arrayList = new ArrayList<>();
        arrayList.add("1");
        arrayList.add("2");
        arrayList.add("3");
        arrayList.add("4");
        arrayList.add("5");
        arrayList.add("6");
        arrayList.add("7");
        arrayList.add("8");
        arrayList.add("9");
        arrayList.add(context.getString(R.string.text_delete));
        arrayList.add("0");
        arrayList.add(context.getString(R.string.text_ok));

        adapter = new NumpadAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);

        adapter.doRefresh();
    }

    /**
     * Must run before any button is pressed: the cancel and result handlers dereference dialog,
     * and the register calls send gameId.
     */
    public void setup(RTVDialog dialog, String gameId, String channel, Callback callback) {
        this.dialog = dialog;
        this.gameId = gameId;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public int onBack() {
        if (step == 2) {
            step = 1;
            keyText.setText("手机号码：");
            hintText.setText("请输入您的手机号码");
            // Child 9 below is the tenth laid-out key, the bottom-left cell. Resetting its text
            // restores the delete label that the click handler compares against.
            valueText.setText("");
            ((NumpadAdapter.NumpadViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(9))).btn.setText(context.getString(R.string.text_delete));
            errorText.setVisibility(VISIBLE);

            step1Image.setImageResource(R.drawable.dialog_account_step1_on);
            step2Image.setImageResource(R.drawable.dialog_account_step2_off);

            return -1;
        }

        return 0;
    }

    class NumpadAdapter extends RecyclerView.Adapter<NumpadAdapter.NumpadViewHolder> {

        /**
         * Runs the refresh through the Activity's UI thread because notifyDataSetChanged and
         * invalidate touch views. context must be an Activity, or the cast throws.
         */
        public void doRefresh() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();

                    recyclerView.invalidate();
                }
            });
        }

        @Override
        public NumpadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NumpadViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_account_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NumpadViewHolder holder, final int position) {
            // Each bind installs a fresh listener that decides by the button's current text, not
            // by its position.
            holder.btn.setText(arrayList.get(position));

            holder.btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button btn = (Button) view;

                    // Delete drops the last character. When that empties the entry, the hint for
                    // the current step comes back.
                    if (context.getString(R.string.text_delete).equals(btn.getText())) {
                        String value = valueText.getText().toString();

                        if (value.length() > 0) {
                            valueText.setText(value.substring(0, value.length() - 1));

                            if (TextUtils.isEmpty(valueText.getText())) {
                                hintText.setText(step == 1 ? "请输入您的手机号码" : "请输入您收到的验证码");
                            }
                        }
                    } else if (context.getString(R.string.text_ok).equals(btn.getText())) {
                        if (step == 1) {
                            // phoneMap is static, so the cooldown is shared by every instance in
                            // the process and keyed by the raw typed text. A number not seen
                            // before gets 0, which puts remain far below zero and lets the first
                            // request through.
                            if (phoneMap == null) {
                                phoneMap = new HashMap<>();
                            }

                            String phoneNumber = valueText.getText().toString();

                            if (!phoneMap.containsKey(phoneNumber)) {
                                phoneMap.put(phoneNumber, 0L);
                            }

                            // remain is the whole seconds left, truncated toward zero. If a code
                            // was requested at t=100000 ms, the stored value is 160000. Pressing
                            // OK at t=130500 gives (160000-130500)/1000 = 29, and the toast
                            // reports 29 seconds. At t=160500 the division gives 0, which is not
                            // below zero, so the next request passes only from t=161000 on.
                            long remain = (phoneMap.get(phoneNumber) - System.currentTimeMillis()) / 1000;
                            if (remain < 0) {
                                // The window is stamped before the request is sent, so a failed or
                                // refused request still blocks that number for the next minute.
                                phoneMap.put(phoneNumber, System.currentTimeMillis() + 1000 * 60);

                                commitPhoneNumber(phoneNumber, new Callback() {
                                    @Override
                                    public <T> void done(T ret, Exception e) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An error shows a toast and the error text. A false
                                                // reply only logs and stays in step 1. True moves to
                                                // code entry, clears the value, resets the delete
                                                // key's label and focuses the first key.
                                                if (e != null) {
                                                    if (e instanceof ToastException) {
                                                        showToast(((ToastException) e).getToast());
                                                    } else {
                                                        showToast("未知错误，请稍后重试");
                                                    }

                                                    errorText.setVisibility(VISIBLE);
                                                } else if (("" + ret).equals("false")) {
                                                    Log.d(TAG, "commitPhoneNumber: false");
                                                } else if (("" + ret).equals("true")) {
                                                    step = 2;
                                                    keyText.setText("验  证  码：");
                                                    hintText.setText("请输入您收到的验证码");
                                                    valueText.setText("");
                                                    ((NumpadAdapter.NumpadViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(9))).btn.setText(context.getString(R.string.text_delete));

                                                    ((NumpadAdapter.NumpadViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(0))).btn.requestFocus();

                                                    errorText.setVisibility(INVISIBLE);
                                                    step1Image.setImageResource(R.drawable.dialog_account_step1_off);
                                                    step2Image.setImageResource(R.drawable.dialog_account_step2_on);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                showToast("请在" + remain + "秒后重试");
                                errorText.setVisibility(VISIBLE);
                            }
                        } else if (step == 2) {
                            // The reply is either the full JSON carrying identifier or the inner
                            // replace object. The identifier case stores it as lastRet, jumps
                            // straight to the result panel at step 4 and focuses the result
                            // button. Otherwise the flow moves to step 3 and shows a choice panel.
                            commitVerification(valueText.getText().toString(), new Callback() {
                                @Override
                                public <T> void done(T ret, Exception e) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ret instanceof JSONObject) {
                                                numLay.setVisibility(INVISIBLE);

                                                if (((JSONObject) ret).has("identifier")) {
                                                    step = 4;
                                                    lastRet = ret;

                                                    step2Image.setImageResource(R.drawable.dialog_account_step2_off);
                                                    step3Image.setImageResource(R.drawable.dialog_account_step3_on);

                                                    exchangeText.setText("登陆成功，点击确认返回游戏");
                                                    resultLay.setVisibility(VISIBLE);

                                                    resultOK.requestFocus();
                                                } else {
                                                    step = 3;
                                                    step2Image.setImageResource(R.drawable.dialog_account_step2_off);
                                                    step3Image.setImageResource(R.drawable.dialog_account_step3_on);

                                                    // A non-visitor gets the exchange panel, focused on
                                                    // its OK button. A visitor gets the conflict panel
                                                    // with force bind, focused on cancel.
                                                    if (!RTVModuleImpl.getInstance().getGameApi().isVisitor()) {
                                                        exchangeLay.setVisibility(VISIBLE);
                                                        exchangeOK.requestFocus();
                                                    } else {
                                                        exchangeConflictLay.setVisibility(VISIBLE);
                                                        exchangeConflictCancel.requestFocus();
                                                    }
                                                }
                                            } else if (e != null) {
                                                // Errors only show a toast, which leaves the view in
                                                // step 2 so the code can be retyped and sent again.
                                                if (e instanceof ToastException) {
                                                    showToast(((ToastException) e).getToast());
                                                } else {
                                                    showToast("无法验证");
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        // Any other key carries a digit label, so parseInt yields 0 to 9 for
                        // onPressNum.
                        int keyCode = Integer.parseInt(btn.getText().toString());
                        onPressNum(keyCode);
                    }
                }
            });

            // The first key takes focus when it is bound, so key navigation starts at 1.
            if (position == 0) {
                holder.btn.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class NumpadViewHolder extends RecyclerView.ViewHolder {

            Button btn;

            public NumpadViewHolder(View view) {
                super(view);

                btn = (Button) view.findViewById(R.id.account_item_btn);
            }
        }
    }

    /**
     * Appends the digit to the entry, clears the hint and resets the label on child 9, keeping the
     * delete key's text in step with the comparison in the click handler.
     */
    void onPressNum(int num) {
        hintText.setText("");
        valueText.setText("" + valueText.getText() + num);

        ((NumpadAdapter.NumpadViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(9))).btn.setText(context.getString(R.string.text_delete));
    }

    /**
     * Sends option mobile with the typed number; the reply is reduced to true or false before it
     * reaches the keypad handler.
     */
    private void commitPhoneNumber(String phoneNumber, final Callback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("option", "mobile");
        params.put("mobile", phoneNumber);

        RTVModuleImpl.getInstance().getGameApi().game(gameId, "game/register", params, new Callback() {
            @Override
            public <T> void done(T ret, Exception e) {
                // A "done" result reports true and any other JSON result false, which leaves the
                // screen on step 1. A String reply is passed on as the text of a ToastException, a
                // failed request as its error.
                if (ret instanceof JSONObject) {
                    String result = ((JSONObject) ret).optString("result");

                    if ("done".equals(result)) {
                        callback.done(true, null);
                    } else {
                        callback.done(false, null);
                    }
                } else if (ret instanceof String) {
                    callback.done(null, new ToastException((String) ret));
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Sends the typed code with option mobileverify and remembers it for a later force bind. An
     * identifier reply is first reported to the game API through registerDone and then passed on
     * whole. A replace reply is kept in exchange, and only that inner object is passed on.
     */
    private void commitVerification(String verification, final Callback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("option", "mobileverify");
        params.put("verifycode", verification);
        lastVerification = verification;

        RTVModuleImpl.getInstance().getGameApi().game(gameId, "game/register", params, new Callback() {
            @Override
            public <T> void done(T ret, Exception e) {
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;

                    if (json.has("identifier")) {
                        String identifier = json.optString("identifier");
                        RTVModuleImpl.getInstance().getGameApi().registerDone(identifier, false);

                        callback.done(json, null);
                    } else if (json.has("replace")) {
                        exchange = json.optJSONObject("replace");

                        callback.done(exchange, null);
                    }
                } else if (ret instanceof String) {
                    callback.done(null, new ToastException((String) ret));
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Resends the last verified code with option forcebind. It must follow commitVerification,
     * because lastVerification is set only there. A failed request reports false together with its
     * error, so the listener's error branch still runs.
     */
    private void commitForceBind(final Callback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("option", "forcebind");
        params.put("verifycode", lastVerification);

        RTVModuleImpl.getInstance().getGameApi().game(gameId, "game/register", params, new Callback() {
            @Override
            public <T> void done(T ret, Exception e) {
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;

                    // Only a reply carrying identifier is reported as success; other JSON replies
                    // report false.
                    if (json.has("identifier")) {
                        String identifier = json.optString("identifier");
                        RTVModuleImpl.getInstance().getGameApi().registerDone(identifier, false);

                        callback.done(json, null);
                    } else {
                        callback.done(false, null);
                    }
                } else if (ret instanceof String) {
                    callback.done(null, new ToastException((String) ret));
                } else {
                    callback.done(false, e);
                }
            }
        });
    }

    /**
     * Relogs using the stored replace object, preferring uuid over an auth and authid pair. The
     * relogin call receives the caller's callback directly, so its reply reaches the exchange
     * listener unchanged.
     */
    private void commitExchange(final Callback callback) {
        if (exchange != null) {
            if (exchange.has("uuid")) {
                RTVModuleImpl.getInstance().getGameApi().reloginByUuid(context, gameId, channel, exchange.optString("uuid"), callback);
            } else if (exchange.has("auth")) {
                Map<String, String> auth = new HashMap<>();

                auth.put("auth", exchange.optString("auth"));
                auth.put("authid", exchange.optString("authid"));

                RTVModuleImpl.getInstance().getGameApi().reloginByAuth(context, gameId, channel, auth, callback);
            }
        }
    }

    /**
     * Shows a long toast through the Activity's UI thread, so it can be called from any callback.
     * context must be an Activity.
     */
    private void showToast(final String toast) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        });
    }
}
