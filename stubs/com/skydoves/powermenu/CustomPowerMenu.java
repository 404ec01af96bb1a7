// Stands in for com.skydoves.powermenu.CustomPowerMenu of the PowerMenu library (skydoves): the
// served release is androidx-only and lacks onPressedBack. A PopupWindow listing the adapter's rows.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Puts a ListView of the builder's adapter in a PopupWindow with a white background rounded by the
 * builder's radius, and passes a tapped row's position and item to the builder's listener.
 * showAsDropDown dims what lies behind the menu with the window's dim flag. The menu is always 160
 * dp wide in this stub, while the library's builder lets the width be set.
 */
public class CustomPowerMenu<T, E extends MenuBaseAdapter<T>> {
    private final PopupWindow mPopup;
    private final float mBackgroundAlpha;

    private CustomPowerMenu(final Builder<T, E> builder) {
        Context context = builder.mContext;
        ListView listView = new ListView(context);
        listView.setAdapter(builder.mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                builder.mListener.onItemClick(position, builder.mAdapter.getItem(position));
            }
        });
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.mRadius);
        int width = (int) (160 * context.getResources().getDisplayMetrics().density);
        mPopup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(background);
        mPopup.setElevation(builder.mShadow);
        mPopup.setOutsideTouchable(true);
        if (builder.mAnimation != null) {
            mPopup.setAnimationStyle(builder.mAnimation.style);
        }
        mBackgroundAlpha = builder.mBackgroundAlpha;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        mPopup.showAsDropDown(anchor, xOff, yOff);
        // Dims what lies behind the menu by the builder's background alpha.
        View root = mPopup.getContentView().getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = mBackgroundAlpha;
        ((WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, params);
    }

    /** Closes the menu when it is showing (isBack false only asks); answers whether it was showing. */
    public boolean onPressedBack(boolean isBack) {
        if (!mPopup.isShowing()) {
            return false;
        }
        if (isBack) {
            mPopup.dismiss();
        }
        return true;
    }

    public static class Builder<T, E extends MenuBaseAdapter<T>> {
        private final Context mContext;
        private final E mAdapter;
        private MenuAnimation mAnimation;
        private float mRadius;
        private float mShadow;
        private float mBackgroundAlpha;
        private OnMenuItemClickListener<T> mListener;

        public Builder(Context context, E adapter) {
            mContext = context;
            mAdapter = adapter;
        }

        public Builder<T, E> addItem(T item) {
            mAdapter.addItem(item);
            return this;
        }

        public Builder<T, E> setAnimation(MenuAnimation animation) {
            mAnimation = animation;
            return this;
        }

        public Builder<T, E> setMenuRadius(float radius) {
            mRadius = radius;
            return this;
        }

        public Builder<T, E> setMenuShadow(float shadow) {
            mShadow = shadow;
            return this;
        }

        public Builder<T, E> setBackgroundAlpha(float alpha) {
            mBackgroundAlpha = alpha;
            return this;
        }

        public Builder<T, E> setOnMenuItemClickListener(OnMenuItemClickListener<T> listener) {
            mListener = listener;
            return this;
        }

        public CustomPowerMenu<T, E> build() {
            return new CustomPowerMenu<>(this);
        }
    }
}
