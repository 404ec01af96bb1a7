// Stands in for com.skydoves.powermenu.MenuAnimation of the PowerMenu library (skydoves), whose
// android.support release is not served. Only the animation the app uses.
package com.skydoves.powermenu;

public enum MenuAnimation {
    SHOWUP_TOP_RIGHT(android.R.style.Animation_Dialog);

    final int style;

    MenuAnimation(int style) {
        this.style = style;
    }
}
