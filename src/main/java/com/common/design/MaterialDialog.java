/*
 * A dialog without a title bar that shows a title, a message, a positive button and, only if asked
 * for, a negative one. Builder collects the values, and show() builds a new dialog from them and
 * shows it. Each button's listener can veto closing by returning true, and the dismiss listener
 * sees every close.
 */
package com.common.design;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A titled message dialog with a positive and an optional negative button, laid out by
 * material_dialog_layout. A button's listener answers false to close the dialog, true to keep it.
 */
public class MaterialDialog extends Dialog {

    /**
     * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface OnClickListener {
        boolean onClick(DialogInterface dialog, int which);
    }

    private MaterialDialog(Builder b) {
        super(b.mContext);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.material_dialog_layout);
        ((TextView) findViewById(R.id.tv_title)).setText(b.mTitle);
        ((TextView) findViewById(R.id.tv_message)).setText(b.mMessage);
        // The positive button is always shown, with or without a listener.
        bindButton(R.id.btn_positive, true, b.mPositiveListener, DialogInterface.BUTTON_POSITIVE);
        // Hidden unless setNegativeButton was called, even with a null listener.
        bindButton(R.id.btn_negative, b.mHasNegative, b.mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
        // A null listener just means nothing is told about the close.
        setOnDismissListener(b.mOnDismissListener);
    }

    /**
     * A button without a listener just closes the dialog.
     */
    private void bindButton(int id, boolean shown, final OnClickListener listener, final int which) {
        View button = findViewById(id);
        if (!shown) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the default; only a listener that returns true keeps the dialog open,
                // for example to validate input first.
                if (listener == null || !listener.onClick(MaterialDialog.this, which)) {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;
        private boolean mHasNegative;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            mPositiveListener = listener;
            return this;
        }

        /**
         * Shows the cancel button; a null listener makes it a plain cancel.
         */
        public Builder setNegativeButton(OnClickListener listener) {
            mNegativeListener = listener;
            // Showing is tracked apart from the listener, so a null listener still shows the
            // button.
            mHasNegative = true;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public MaterialDialog show() {
            // Each call builds and shows a new dialog from the current values, so one Builder can
            // show several dialogs.
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
