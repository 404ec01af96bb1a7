/*
 * Turns the base search bar's callbacks into a two-state toolbar and forwards them to one
 * EventListener. In the idle state the editor shows the page title next to the menu and refresh
 * buttons. Opening suggestions swaps in close and clear buttons and fills the editor with the
 * search word or URL; dismissing restores the title. Callers set title, URL and word beforehand,
 * and scroll events hide or show the bar.
 */
package com.ai.browserui.SearchView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ai.browserui.UI.IBaseLayer;

public class EventSearchView extends BaseSearchView implements IBaseLayer {

    public static interface EventListener {
        public void onShowSuggestions(EventSearchView searchView);

        public void onDismissSuggestions();

        public boolean onTextSubmit(String query);

        public boolean onTextChange(String newText);

        public void onRefresh();

        public void onOpenMenu(View view);

        public void onSearchViewShown();

        public void onSearchViewClosed();
    }

    public EventSearchView(Context context) {
        super(context);
    }

    public EventSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The three setters ignore null, so these strings are never null and the isEmpty checks in
     * onShowSuggestions cannot throw.
     */
    private String mTitle = "";
    private String mUrl = "";
    private String mWord = "";
    /**
     * Last text reported through onTextChange, used to drop repeated notifications for identical
     * text.
     */
    private CharSequence mOldQueryText;
    private CharSequence mUserQuery;
    protected EventListener mEventListener;

    public String getBrowserTitle() {
        return mTitle;
    }

    public void setBrowserTitle(String title) {
        if (title != null)
            this.mTitle = title;
    }

    public String getBrowserUrl() {
        return mUrl;
    }

    public void setBrowserUrl(String url) {
        if (url != null)
            this.mUrl = url;
    }

    public String getBrowserWord() {
        return mWord;
    }

    public void setBrowserWord(String word) {
        if (word != null)
            this.mWord = word;
    }

    public void setEventListener(EventListener ev) {
        this.mEventListener = ev;
    }

    @Override
    protected void onRefresh() {
        if (mEventListener != null)
            mEventListener.onRefresh();
    }

    @Override
    protected void onOpenMenu(View view) {
        if (mEventListener != null)
            mEventListener.onOpenMenu(view);
    }

    @Override
    protected void onSubmitQuery() {
        CharSequence query = mSearchSrcTextView.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            mEventListener.onTextSubmit(query.toString());
        }
        dismissSuggestions();
    }

    @Override
    protected void onTextChanged(CharSequence newText) {
        // Text changes are handled only while the suggestion list is showing; changes made while
        // it is hidden neither toggle the clear button nor reach the listener.
        if (mSuggestionsListView.getVisibility() == View.VISIBLE) {
            CharSequence text = this.mSearchSrcTextView.getText();
            this.mUserQuery = text;
            boolean hasText = !TextUtils.isEmpty(text);
            if (hasText) {
                mEmptyBtn.setVisibility(View.VISIBLE);
            } else {
                mEmptyBtn.setVisibility(View.GONE);
            }
            // Typing "ab" and then setting "ab" again reports only once, since the second text
            // equals mOldQueryText.
            if (mEventListener != null &&
                    !TextUtils.equals(newText, mOldQueryText)) {
                mEventListener.onTextChange(newText.toString());
            }
            mOldQueryText = newText.toString();
        }
    }

    @Override
    protected void onShowSuggestions() {
        mCloseBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
        mSearchTopBar.setVisibility(View.VISIBLE);
        // The search word wins over the URL; if both are empty the editor keeps its current text.
        if (!getBrowserWord().isEmpty()) {
            mSearchSrcTextView.setText(getBrowserWord());
        } else if (!getBrowserUrl().isEmpty() && !getBrowserUrl().equals("http://sys.home.aibrowser/")) { //首页不显示连接
            mSearchSrcTextView.setText(getBrowserUrl());
        }
        mKeyboardAssist.setVisibility(View.GONE);
        mEventListener.onShowSuggestions(this);
        // Checked after prefilling and the listener call, so the clear button appears whenever the
        // editor ends up non-empty.
        if (mSearchSrcTextView.getText().length() > 0)
            mEmptyBtn.setVisibility(View.VISIBLE);
        showKeyboard(mSearchSrcTextView);
    }

    @Override
    protected void onDismissSuggestions() {
        mCloseBtn.setVisibility(View.GONE);
        mEmptyBtn.setVisibility(View.GONE);
        mMenuBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        // Puts the page title back in the editor, so the idle bar shows the title rather than the
        // last query.
        mSearchSrcTextView.setText(getBrowserTitle());
        clearFocus();
        mKeyboardAssist.setVisibility(View.GONE);
        mSearchTopBar.setVisibility(View.GONE);
        mEventListener.onDismissSuggestions();
    }

    @Override
    protected void onSearchViewShown() {
        if (mEventListener != null)
            mEventListener.onSearchViewShown();
    }

    @Override
    protected void onSearchViewClosed() {
        mCloseBtn.setVisibility(View.GONE);
        if (mEventListener != null)
            mEventListener.onSearchViewClosed();
    }

    @Override
    protected void onTextFocus() {
        // Focusing the editor is what opens the suggestion state.
        showSuggestions();
    }

    @Override
    protected void onTextBlur() {

    }

    public void onViewScroll(View clientView, int dx, int dy){
        // The first two clauses let a scroll through only when it moves toward toggling: downward
        // (positive dy) while the bar is shown, upward while hidden; opposite scrolls return early
        // without resetting the running total.
        if(mEnableScroll &&
                (dy >= 0 || !mIsScrollShow) && (dy <= 0 || mIsScrollShow) &&
                getVisibility() == View.VISIBLE &&
                (mSuggestionsListView.getVisibility() != VISIBLE)) {

            if (((dy > 0 && mIsScrollShow) || (dy < 0 && !mIsScrollShow))) {
                mTotalScrollDistance += dy;
            }

            // Example: while shown, three scrolls of dy 30 add up to 90; once the total exceeds
            // SCROLL_DISTANCE the bar hides, the flag flips and the total restarts at zero, so
            // showing it again needs upward scrolling of more than SCROLL_DISTANCE.
            if (mTotalScrollDistance > SCROLL_DISTANCE && mIsScrollShow) {
                scrollHide(clientView);
                mIsScrollShow = false;
                mTotalScrollDistance = 0;
            } else if (mTotalScrollDistance < -SCROLL_DISTANCE && !mIsScrollShow) {
                scrollShow(clientView);
                mIsScrollShow = true;
                mTotalScrollDistance = 0;
            }

        }
    }

    @Override
    public boolean onPressedBack(boolean isBack) {
        boolean isBackPressed = false;
        if (mSuggestionsListView.getVisibility() == VISIBLE) {
            isBackPressed = true;
            dismissSuggestions();
        }
        return isBackPressed;
    }
}
