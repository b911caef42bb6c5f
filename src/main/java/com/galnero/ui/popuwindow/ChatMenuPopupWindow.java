/*
 * Shows a small popup over a chat bubble with a single copy action. The constructor sets up the
 * window, inflates and measures the menu layout, then wires the copy button. Callers store the
 * text with setCopyText and can read the measured size through getmWidth and getmHeight to place
 * the popup before showing it. Tapping copy puts the stored text on the system clipboard and
 * dismisses the window.
 */
package com.galnero.ui.popuwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.R;

/**
 * Desc:聊天气泡Popupwindow
 */
public class ChatMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private String copyText;

    private TextView tvCopy;
    private int mWidth;
    private int mHeight;

    public ChatMenuPopupWindow(Context context) {
        super(context);
        this.context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(true);
        setFocusable(true);

        initUI();
        setListener();
    }

    private void initUI() {
        View view = View.inflate(context, R.layout.view_chat_popmenu, null);
        tvCopy = (TextView) view.findViewById(R.id.tvCopy);

        setContentView(view);
        // Measuring with UNSPECIFIED specs gives the layout its natural size before the window is
        // shown, so mWidth and mHeight are ready right after construction.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
    }

    private void setListener() {
        tvCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies the value from the most recent setCopyText call, so callers must set it
            // before showing the menu for each bubble.
            case R.id.tvCopy:
                // 复制文本
                copy(copyText, context);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置要复制的文本
     */
    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    /**
     * 复制内容到剪切板
     */
    private void copy(String content, Context context) {
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // API 11 and up use ClipData with a null label; older devices fall back to the
            // text-only clipboard, fetched under the same service name.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        }
    }
}
