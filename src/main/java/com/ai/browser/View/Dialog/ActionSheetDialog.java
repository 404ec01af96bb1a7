/*
 * Builds a bottom-anchored, full-width dialog. Rows are added one by one into the sheet layout's
 * content area, above a fixed cancel row. builder() must run first, because it creates the dialog
 * and the row container that setCancelable, addSheetItem and show use. Every row tap and the
 * cancel tap dismiss the dialog before calling their listener. A sheet can be shown again after a
 * tap.
 */
package com.ai.browser.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.browser.R;

/**
 * A sheet of choices at the bottom of the screen, with a cancel row under them:
 * new ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

    /**
     * Each colour carries a colour resource id, resolved only when a row is added.
     */
    public enum SheetItemColor {
        Blue(R.color.actionsheet_blue);

        private final int mColorRes;

        SheetItemColor(int colorRes) {
            mColorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        /** which: the item's position, from 1 in the order added. */
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mContent;
    private TextView mCancel;
    /**
     * Null means cancel only closes the sheet.
     */
    private View.OnClickListener mCancelListener;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_actionsheet, null);
        // Full screen width as a minimum, so the sheet does not shrink to the width of its text.
        view.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
        mContent = (LinearLayout) view.findViewById(R.id.actionsheet_content);
        mCancel = (TextView) view.findViewById(R.id.actionsheet_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the sheet already closing, even if
                // it opens another dialog.
                mDialog.dismiss();
                if (mCancelListener != null) mCancelListener.onClick(v);
            }
        });
        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // Bottom gravity with zero offsets and MATCH_PARENT width pins the sheet to the bottom
        // edge across the full width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds a row; a tap closes the sheet and tells the listener the row's position. */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The position is fixed when the row is added: the first row gets 1, the third gets 3.
        // Call order sets the numbering.
        final int which = mContent.getChildCount() + 1;
        TextView item = new TextView(mContext);
        item.setText(strItem);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.color.actionsheet_item);
        // A null colour falls back to Blue.
        item.setTextColor(mContext.getResources().getColor((color == null ? SheetItemColor.Blue : color).mColorRes));
        // 45dp in pixels, rounded: a density of 2.0 gives 90.5, which truncates to 90; a density
        // of 1.5 gives 68.
        int height = (int) (45 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Every row after the first gets a 1px top gap, which shows the container's background as
        // a divider.
        params.topMargin = which > 1 ? 1 : 0;
        item.setLayoutParams(params);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) listener.onClick(which);
            }
        });
        mContent.addView(item);
        return this;
    }

    /** Listener of the cancel row. */
    public void setOnClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; only one can be set.
        mCancelListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
