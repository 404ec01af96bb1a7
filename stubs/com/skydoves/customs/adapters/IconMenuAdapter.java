// Stands in for com.skydoves.customs.adapters.IconMenuAdapter of the PowerMenu library's samples
// (never published): each row shows the item's icon and title, built in code.
package com.skydoves.customs.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skydoves.customs.items.IconPowerMenuItem;
import com.skydoves.powermenu.MenuBaseAdapter;

public class IconMenuAdapter extends MenuBaseAdapter<IconPowerMenuItem> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad * 5 / 6, pad, pad * 5 / 6);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(pad * 2, pad * 2));
            TextView title = new TextView(context);
            title.setTextSize(15);
            title.setPadding(pad, 0, 0, 0);
            row.addView(title);
        }
        IconPowerMenuItem item = getItem(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(item.getIcon());
        ((TextView) row.getChildAt(1)).setText(item.getTitle());
        return row;
    }
}
