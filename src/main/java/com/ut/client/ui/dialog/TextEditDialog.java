/*
 * Shows a bottom text editor for a SnapshotTextItem and passes the edited text to a
 * ButtonClickListener. The constructor builds and shows the window at once, limits input by the
 * item's word and row limits, preselects any initial text and opens the soft keyboard 100 ms later
 * through the listener's postDelayed. Confirm puts the trimmed text in a Message, sends it through
 * listener.dispatchMessage and dismisses; a clear button is visible only while the field holds
 * text.
 */
package com.ut.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ut.client.R;
import com.ut.client.model.make.SnapshotTextItem;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.InputMethodUtils;
import com.ut.client.utils.StringUtils;

public class TextEditDialog extends Dialog {
    /**
     * Static, so every constructor call overwrites these values.
     */
    private static int screenWidth; // 屏幕宽
    private static int screenHeight; // 屏幕高

    private String initialText;
    private TextView confirmButton;
    private EditText contentEdit;
    private ImageView clearButton;

    private AlertDialog dialog;
    private Context context;
    private ButtonClickListener listener;

    public TextEditDialog(@NonNull Context context,
                          ButtonClickListener listener,
                          String initialText, SnapshotTextItem textItem) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialText = initialText;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_makefirstedi, null));
        dialog.show();
        // 注意：要在dialog.show()的后面
        dialog.getWindow().setContentView(R.layout.layout_dialog_makefirstedi);
        dialog.getWindow().setWindowAnimations(R.style.popuStyle);
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        screenWidth = d.getWidth(); // 获取屏幕宽
        screenHeight = d.getHeight(); // 获取屏幕高
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent); // 背景透明
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Unlike the share sheet, nothing behind this window is dimmed.
        p.dimAmount = 0.0f;
        p.width = TextEditDialog.screenWidth; // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.getWindow().setGravity(Gravity.BOTTOM);// 底部

        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);

        confirmButton = dialog.findViewById(R.id.doFinish);
        contentEdit = dialog.findViewById(R.id.contentEdi);
        // The filter length is twice the word limit, for example a limit of 8 gives 16; how that
        // length is counted is up to StringUtils.getLengthFilter.
        contentEdit.setFilters(new InputFilter[]{StringUtils.getLengthFilter(
                textItem.getWordLimit() * 2)});
        // A row limit of 1 makes the field single-line, which also keeps Enter from adding line
        // breaks; other values only cap the visible lines with setMaxLines, not the text itself.
        if (textItem.getRowLimit() == 1) {
            contentEdit.setSingleLine(true);
        } else {
            contentEdit.setMaxLines(textItem.getRowLimit());
        }
        clearButton = dialog.findViewById(R.id.doClear);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for the setText below, so a non-empty initial text shows the
                // clear button from the start.
                if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setText("");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message btnMessage = new Message();
                // The trimmed text goes in obj and what stays at its default 0, unlike the codes
                // sendResult uses.
                btnMessage.obj = contentEdit.getText().toString().trim();
                listener.dispatchMessage(btnMessage);
                closeDialog();
            }
        });

        // A null initial text becomes empty; non-empty text is fully selected so the first
        // keystroke replaces it.
        contentEdit.setText(StringUtils.nullToEmpty(initialText));
        // 全选内容
        if (!StringUtils.isEmpty(initialText)) {
            Selection.selectAll(contentEdit.getText());
        }
        // The keyboard opens 100 ms later through the listener's posting, after the window is up.
        listener.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showSoftInput(contentEdit, context);
            }
        }, 100);

    }

    /**
     * Wraps content in a Message whose what is 100001 when isPositive is true and 100002
     * otherwise; with a null listener nothing is sent.
     */
    private void sendResult(boolean isPositive, String content) {
        if (listener != null) {
            Message btnMessage = new Message();
            btnMessage.obj = content;
            if (isPositive)
                btnMessage.what = 100001;
            else
                btnMessage.what = 100002;
            listener.dispatchMessage(btnMessage);
        }
    }

    public void closeDialog() {
        // Guards against a dialog that was never created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
