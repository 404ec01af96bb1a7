/*
 * Exposes a public API over the event-driven search bar: attaching a listener, reading the open
 * flag, pushing text into the editor and enabling or disabling the input field.
 */
package com.ai.browserui.SearchView;

import android.content.Context;
import android.util.AttributeSet;

public class BrowserSearchView extends EventSearchView {
    public BrowserSearchView(Context context) {
        super(context);
    }

    public BrowserSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(EventSearchView.EventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public boolean isSearchOpen() {
        return this.mIsSearchOpen;
    }

    public void updateEditor() {
    }

    /**
     * Skips the update while the suggestion list is visible, so a page title or URL pushed in
     * never overwrites what the user is typing.
     */
    public void setTextEditor(String text) {
        if (mSuggestionsListView.getVisibility() != VISIBLE) {
            mSearchSrcTextView.setText(text);
        }
    }

    public void setEnableClick(boolean isEnableClick) {
        mSearchSrcTextView.setFocusable(isEnableClick);
        mSearchSrcTextView.setFocusableInTouchMode(isEnableClick);
        mSearchSrcTextView.setEnabled(isEnableClick);
    }

}
