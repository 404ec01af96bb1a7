// Stands in for com.skydoves.powermenu.OnMenuItemClickListener of the PowerMenu library (skydoves).
package com.skydoves.powermenu;

public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
