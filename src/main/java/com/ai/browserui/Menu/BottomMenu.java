/*
 * A bottom-sheet dialog built from menu_bottom_view that hands both its setup and every tap to one
 * listener. bindView wires each menu entry and the cancel control to this dialog, then passes the
 * view to the listener's onCreate so items can be filled with setItemContent. A tap goes to the
 * listener's onClick, and the dialog then dismisses itself.
 */
package com.ai.browserui.Menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.browserui.R;

import me.shaohui.bottomdialog.BottomDialog;

public class BottomMenu extends BottomDialog implements View.OnClickListener {
    /**
     * Used without a null check in bindView and onClick, so setListener must be called before the
     * dialog builds its view.
     */
    private BottomMenu.BottomMenuListener mListener;

    public void setListener(BottomMenu.BottomMenuListener listener) {
        mListener = listener;
    }

    public interface BottomMenuListener {
        public void onCreate(View view);

        public void onClick(View view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.menu_bottom_view;
    }

    @Override
    public void bindView(View v) {
        v.findViewById(R.id.menu_bottom_addfav).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_private).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_history).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_fav).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_noimage).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_share).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_refash).setOnClickListener(this);
        v.findViewById(R.id.menu_bottom_home).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        mListener.onCreate(v);
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
        dismiss();
    }

    /**
     * The id must name a RelativeLayout whose children carry the tags "image" and "text"; if
     * either is missing, the lookup gives null and the setter call fails.
     */
    public void setItemContent(View v, int id, String title, int drawableId) {
        RelativeLayout ly = (RelativeLayout)v.findViewById(id);
        ImageView imageView = (ImageView)ly.findViewWithTag("image");
        TextView textView = (TextView)ly.findViewWithTag("text");
        textView.setText(title);
        imageView.setImageResource(drawableId);
    }
}
