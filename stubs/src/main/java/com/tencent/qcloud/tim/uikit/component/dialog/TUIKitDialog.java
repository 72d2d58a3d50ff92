// Stand-in for TUIKit's TUIKitDialog: a title and two buttons, set up builder-style and built in code.
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TUIKitDialog {
    private final Dialog dialog;
    private final TextView title;
    private final LinearLayout buttons;
    private float widthRatio;

    public TUIKitDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        title = new TextView(context);
        title.setTextSize(17);
        root.addView(title);
        buttons = new LinearLayout(context);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    /**
     * Only returns this in this stub; in TUIKit, builder() is what creates the dialog and its
     * views, so it has to be called before the setters.
     */
    public TUIKitDialog builder() {
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TUIKitDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    /** The part of the screen width the dialog takes. */
    public TUIKitDialog setDialogWidth(float ratio) {
        widthRatio = ratio;
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(text, listener, -1);
    }

    public TUIKitDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(text, listener, 0);
    }

    private TUIKitDialog button(String text, View.OnClickListener listener, int index) {
        Button b = new Button(dialog.getContext());
        b.setText(text);
        b.setOnClickListener(v -> {
            listener.onClick(v);
            dialog.dismiss();
        });
        buttons.addView(b, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public void show() {
        dialog.show();
        if (widthRatio > 0) {
            int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
            dialog.getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
