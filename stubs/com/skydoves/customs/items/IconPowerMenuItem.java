// Stands in for com.skydoves.customs.items.IconPowerMenuItem, the icon-and-title row item of the
// PowerMenu library's samples (never published).
package com.skydoves.customs.items;

import android.graphics.drawable.Drawable;

public class IconPowerMenuItem {
    private final Drawable mIcon;
    private final String mTitle;

    public IconPowerMenuItem(Drawable icon, String title) {
        mIcon = icon;
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
