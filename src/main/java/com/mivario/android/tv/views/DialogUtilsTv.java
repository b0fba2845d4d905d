/*
 * Builds the TV profile dialogs: an avatar grid, a gender choice, nickname entry and invite code
 * entry. Each method inflates a layout and wraps it in a Dialog with dialog_style. It wires the
 * views so that a choice or an Enter key press passes the result to the caller's
 * DlgCallback.onConfirm and then cancels the dialog, and finally shows it. The avatar grid gets
 * its cells from AvatarAdapter, which reads AvatarConfig directly. DlgCallback.None gives callers
 * a callback that does nothing.
 */
package com.mivario.android.tv.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivario.android.R;
import com.mivario.android.model.User;
import com.mivario.android.tv.config.AvatarConfig;

public class DialogUtilsTv {
    /**
     * Adapter with one cell per AvatarConfig entry. It keeps the dialog both to inflate cells with
     * its context and to close it after a pick.
     */
    static class AvatarAdapter extends RecyclerView.Adapter<AvatarLargeVH> {
        private Dialog dialog;
        private DlgCallback callback;

        AvatarAdapter(Dialog dialog, DlgCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public AvatarLargeVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AvatarLargeVH(LayoutInflater.from(dialog.getContext()).inflate(R.layout.tv_rc_item_avatar, parent, false));
        }

        @Override
        public void onBindViewHolder(final AvatarLargeVH holder, final int position) {
            // position indexes AVATARS directly, and it stays in range because getItemCount
            // returns the array length.
            String avatarUrl = AvatarConfig.AVATARS[position];
            holder.setAvatarUrl(avatarUrl);
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the bound position, so a click returns that cell's
                    // URL. Confirm runs before cancel, so the callback is invoked while the dialog
                    // is still showing.
                    callback.onConfirm(dialog, AvatarConfig.AVATARS[position]);
                    dialog.cancel();
                }
            });
            // Gives the first avatar focus so D-pad navigation starts at the first cell.
            if (position == 0) {
                holder.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            return AvatarConfig.AVATARS.length;
        }
    }

    public static void showAvatarDialog(Context context, final DlgCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_dialog_avatar, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(v);
        // With cancelable set to false, Back does not close the dialog; only clicking an avatar
        // does.
        dialog.setCancelable(false);
        RecyclerView recyclerView = v.findViewById(R.id.dialog_recycler_view);
        AvatarAdapter adapter = new AvatarAdapter(dialog, callback);
        // Uses four columns, so the eight avatars fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Results come back through onConfirm, and the value's type depends on the dialog: a URL
     * String, a User gender constant, or the typed text.
     */
    public interface DlgCallback {
        void onConfirm(DialogInterface dlg, Object ret);

        void onCancel(DialogInterface dlg);

        /**
         * Shared no-op callback for callers that ignore the result.
         */
        DlgCallback None = new DlgCallback() {
            @Override
            public void onConfirm(DialogInterface dlg, Object ret) {
            }

            @Override
            public void onCancel(DialogInterface dlg) {
            }
        };
    }

    public static void showGenderDialog(Context context, final DlgCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_dialog_gender, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(v);
        // As in the avatar dialog, Back is disabled, so the user must pick one of the two genders.
        dialog.setCancelable(false);

        View maleView = v.findViewById(R.id.iv_gender_male);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(dialog, User.GENDER_MALE);
                dialog.cancel();
            }
        });

        View femaleView = v.findViewById(R.id.iv_gender_female);
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(dialog, User.GENDER_FEMALE);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public static void showNicknameDialog(Context context, final String nickname, final DlgCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_dialog_nickname, null);//获取自定义布局
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(v);//设置布局
        dialog.setCancelable(false);//不可以用“返回键”取消

        final EditText editText = v.findViewById(R.id.nickname);
        editText.setText(nickname);
        // nickname must be non-null, because its length places the cursor after the existing text;
        // for example, "abc" puts it at 3.
        editText.setSelection(nickname.length());
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the Enter key-down confirms. Returning false for every other key lets the
                // EditText still handle typing and focus moves.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    //enter press
                    callback.onConfirm(dialog, editText.getText().toString());
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    public static void showInviteCodeDialog(Context context, final DlgCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_dialog_invitecode, null);//获取自定义布局
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(v);//设置布局
        // Unlike the other dialogs, this one stays cancelable, so Back or a touch outside closes
        // it without calling onConfirm.
        dialog.setCanceledOnTouchOutside(true);//触摸周围可以取消

        // The input field has the id nickname in the invite code layout too. Its text is sent
        // through onConfirm as-is, including when it is empty.
        final EditText editText = v.findViewById(R.id.nickname);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    //enter press
                    callback.onConfirm(dialog, editText.getText().toString());
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }
}
