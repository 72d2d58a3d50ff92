// Stand-in for TUIKit's InputLayout: text input with send, a custom-face panel and a "+" panel of extra actions, built in code.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.component.face.CustomFace;
import com.tencent.qcloud.tim.uikit.component.face.CustomFaceGroup;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    private final ChatLayout chatLayout;
    private final EditText input;
    private final LinearLayout panel;
    private final List<InputMoreActionUnit> actions = new ArrayList<>();

    public InputLayout(Context context, ChatLayout chatLayout) {
        super(context);
        this.chatLayout = chatLayout;
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView face = new TextView(context), more = new TextView(context);
        face.setText("☺");
        more.setText("+");
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("Send");
        for (TextView t : new TextView[]{face, more}) {
            t.setTextSize(24);
            t.setPadding(20, 0, 20, 0);
        }
        bar.addView(face);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(more);
        bar.addView(send);
        addView(bar);
        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setVisibility(GONE);
        addView(panel);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            input.setText("");
            chatLayout.sendMessage(MessageInfo.buildTextMessage(text), false);
        });
        face.setOnClickListener(v -> togglePanel(true));
        more.setOnClickListener(v -> togglePanel(false));
    }

    public void addAction(InputMoreActionUnit action) {
        actions.add(action);
    }

    public EditText getInputText() {
        return input;
    }

    private void togglePanel(boolean faces) {
        boolean wasFaces = panel.getTag() == Boolean.TRUE;
        if (panel.getVisibility() == VISIBLE && wasFaces == faces) {
            panel.setVisibility(GONE);
            return;
        }
        panel.removeAllViews();
        panel.setTag(faces);
        panel.setVisibility(VISIBLE);
        if (!faces) {
            LinearLayout row = new LinearLayout(getContext());
            for (InputMoreActionUnit a : actions) {
                TextView b = new TextView(getContext());
                if (a.getTitleId() != 0) b.setText(a.getTitleId());
                b.setPadding(30, 20, 30, 20);
                b.setOnClickListener(a.getOnClickListener());
                row.addView(b);
            }
            panel.addView(row);
            return;
        }
        LinearLayout tabs = new LinearLayout(getContext());
        GridView grid = new GridView(getContext());
        panel.addView(tabs);
        panel.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 400));
        for (CustomFaceGroup g : FaceManager.getCustomFaceList()) {
            TextView tab = new TextView(getContext());
            tab.setText(g.getFaceIconName());
            tab.setPadding(20, 10, 20, 10);
            tab.setOnClickListener(v -> showFaces(grid, g));
            tabs.addView(tab);
        }
        if (!FaceManager.getCustomFaceList().isEmpty()) showFaces(grid, FaceManager.getCustomFaceList().get(0));
    }

    private void showFaces(GridView grid, CustomFaceGroup group) {
        List<CustomFace> faces = group.getCustomFaceList();
        // Puts all the group's faces into one scrolling grid, and only the column count is read;
        // TUIKit pages the faces by rows and columns instead.
        grid.setNumColumns(group.getPageColumnCount());
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return faces.size();
            }

            @Override
            public Object getItem(int position) {
                return faces.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
                Glide.with(getContext()).load(faces.get(position).getAssetPath()).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) ->
                chatLayout.sendMessage(MessageInfo.buildImageMessage(faces.get(position).getAssetPath()), false));
    }
}
