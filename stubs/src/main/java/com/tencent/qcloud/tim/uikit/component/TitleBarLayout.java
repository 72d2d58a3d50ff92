// Stand-in for TUIKit's TitleBarLayout: a bar with a back text, a title and a right text, built in code.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView left, middle, right;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        left = text("<", 0);
        middle = text("", 1);
        middle.setGravity(Gravity.CENTER);
        right = text("···", 0);
    }

    private TextView text(String s, float weight) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(18);
        t.setPadding(30, 30, 30, 30);
        addView(t, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return t;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }

    public void setTitle(String title, POSITION position) {
        (position == POSITION.LEFT ? left : position == POSITION.RIGHT ? right : middle).setText(title);
    }
}
