/*
 * Contract for layers that may consume a back press, returning true when handled.
 */
package com.ai.browserui.UI;

public interface IBaseLayer {

    //返回键监听
    public boolean onPressedBack(boolean isBack);
}
