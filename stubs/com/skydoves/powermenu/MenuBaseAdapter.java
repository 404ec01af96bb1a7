// Stands in for com.skydoves.powermenu.MenuBaseAdapter of the PowerMenu library (skydoves): the list
// adapter a CustomPowerMenu shows; subclasses build the rows.
package com.skydoves.powermenu;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuBaseAdapter<T> extends BaseAdapter {
    private final List<T> mItems = new ArrayList<>();

    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
