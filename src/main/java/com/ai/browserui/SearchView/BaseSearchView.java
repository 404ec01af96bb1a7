/*
 * Builds a browser search bar as a FrameLayout: it inflates the search layout, styles it from XML
 * attributes and sends every edit of the text field to a suggestion adapter. Each text change
 * starts a background HTTPS request to mSearchUrl, and only the newest request, identified by
 * mCurrThreadid, parses the JSON reply and hands its "s" array to the adapter on the UI thread.
 * Clicks, editor actions, touches and focus changes are turned into empty protected hooks that
 * subclasses override. scrollShow and scrollHide slide the bar off and on screen, move a client
 * view with it, and then turn that offset into layout margins.
 */
package com.ai.browserui.SearchView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.browserui.R;
import com.ai.browserui.utils.AnimationUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSearchView extends FrameLayout implements Filter.FilterListener{

    public static final int REQUEST_VOICE = 9999;
    protected Activity mActivity;
    protected Context mContext;
    protected boolean mIsSearchOpen = false;
    protected boolean mClearingFocus;
    protected int mAnimationDuration;
    protected String mSearchUrl;
    protected View mSearchLayout;
    protected RelativeLayout mSearchTopBar;
    protected MenuItem mMenuItem;
    public EditText mSearchSrcTextView;
    protected ImageButton mBackBtn;
    protected ImageButton mVoiceBtn;
    protected ImageButton mEmptyBtn;
    protected ImageButton mMenuBtn;
    protected ImageButton mRefreshBtn;
    protected Button mCloseBtn;
    protected View mTintView;

    // Keyboard-assist layout
    protected FrameLayout mKeyboardAssist;

    // Suggestions View
    protected ListView mSuggestionsListView;
    protected Drawable suggestionIcon;

    /**
     * Set to false at the start of each show or hide and back to true 600 ms later, just after the
     * 500 ms animations have finished.
     */
    protected boolean mEnableScroll = true;
    /**
     * True while the bar is on screen. scrollShow and scrollHide only act when this differs from
     * the requested state, so repeated calls do not restart the animations.
     */
    protected boolean mIsScrollShow = true;
    /**
     * Measured height of this view, set after the first layout. scrollShow uses it as the client
     * view's top margin.
     */
    protected int mScrollHeight = 0;
    /**
     * Sixty percent of mScrollHeight, truncated; for example, a 160-pixel bar gives 96.
     */
    protected int SCROLL_DISTANCE;
    protected int mTotalScrollDistance = 0;
    protected int mScrollPrevViewTopMargin =0;

    /**
     * These empty hooks are meant to be overridden by subclasses. The listeners registered in
     * initSearchView, the shared click listener and the show, close and suggestion methods call
     * them.
     */
    protected void onSubmitQuery() {
    }

    protected void onTextChanged(CharSequence newText) {
    }

    protected void onSearchViewShown() {
    }

    protected void onSearchViewClosed() {
    }

    protected void onTextFocus() {
    }

    protected void onTextBlur() {
    }

    protected void onRefresh() {
    }

    protected void onOpenMenu(View view) {
    }

    protected void onShowSuggestions() {
    }

    protected void onDismissSuggestions() {
    }

    public boolean isSearchOpen() {
        return false;
    }

    private ListAdapter mAdapter;
    private boolean ellipsize = true;

    public BaseSearchView(Context context) {
        this(context, null);
    }

    public BaseSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSearchText(String keyword) {
        if(keyword.isEmpty()){

        }
    }

    public void setSearchUrl(String url){
        mSearchUrl = url;
    }

    /**
     * Order matters here. initiateView inflates the layout and finds the child views that
     * initStyle's setters write to, and initSuggestions needs mSuggestionsListView to exist.
     */
    public BaseSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        // The context must be an Activity, because suggestion results are posted through
        // runOnUiThread.
        mActivity = (Activity) context;
        initiateView();
        initStyle(attrs, defStyleAttr);
        initSuggestions();

        // Deferred until after the first layout pass, when getHeight returns the measured size;
        // read any earlier, it would be zero.
        post(new Runnable() {
            @Override
            public void run() {
                mInitY = getY();

                mScrollHeight = getHeight();
                SCROLL_DISTANCE = (int) (mScrollHeight * 0.6);
            }
        });
    }

    /**
     * Applies only the BrowserSearchView attributes actually present in XML, so each setting
     * otherwise keeps what the inflated layout defines.
     */
    private void initStyle(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.BrowserSearchView, defStyleAttr, 0);

        if (a != null) {
            if (a.hasValue(R.styleable.BrowserSearchView_searchBackground)) {
                setBackground(a.getDrawable(R.styleable.BrowserSearchView_searchBackground));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_android_textColor)) {
                setTextColor(a.getColor(R.styleable.BrowserSearchView_android_textColor, 0));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_android_textColorHint)) {
                setHintTextColor(a.getColor(R.styleable.BrowserSearchView_android_textColorHint, 0));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_android_hint)) {
                setHint(a.getString(R.styleable.BrowserSearchView_android_hint));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_searchVoiceIcon)) {
                setVoiceIcon(a.getDrawable(R.styleable.BrowserSearchView_searchVoiceIcon));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_searchCloseIcon)) {
                setCloseIcon(a.getDrawable(R.styleable.BrowserSearchView_searchCloseIcon));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_searchBackIcon)) {
                setBackIcon(a.getDrawable(R.styleable.BrowserSearchView_searchBackIcon));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_searchSuggestionBackground)) {
                setSuggestionBackground(a.getDrawable(R.styleable.BrowserSearchView_searchSuggestionBackground));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_searchSuggestionIcon)) {
                setSuggestionIcon(a.getDrawable(R.styleable.BrowserSearchView_searchSuggestionIcon));
            }
            if (a.hasValue(R.styleable.BrowserSearchView_android_inputType)) {
                setInputType(a.getInt(R.styleable.BrowserSearchView_android_inputType, 0));
            }

            // recycle returns the TypedArray to the system pool, so it must not be read after
            // this.
            a.recycle();
        }
    }

    /**
     * Snaps the bar back to its layout position, dropping any translation, when it is visible. It
     * also resets the tracking so that the next scrollHide runs.
     */
    public void resetPosition()
    {
        if(getVisibility()==VISIBLE)
            setY(getTop());
        mTotalScrollDistance=0;
        mIsScrollShow =true;
    }

    /**
     * Slides the bar back to translation 0 and moves clientView down to mScrollHeight over 500 ms.
     * Does nothing if the bar is already shown.
     */
    public void scrollShow(final View clientView) {
        if(!mIsScrollShow) {

            mIsScrollShow = true;

            mEnableScroll = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEnableScroll = true;
                }
            }, 600);

            animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            clientView.animate().translationY(mScrollHeight).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Turns the offset into layout. topMargin takes the bar height, and
                    // setY(getTop()) resets the translation to zero. For example, a 160-pixel bar
                    // leaves the client at topMargin 160 with no translation, so later layout
                    // passes keep it below the bar.
                    ViewGroup.MarginLayoutParams viewlp = (MarginLayoutParams) clientView.getLayoutParams();
                    viewlp.topMargin = mScrollHeight;
                    clientView.setY(clientView.getTop());
                    clientView.requestLayout();
                }
            });
        }
    }

    /**
     * Moves the bar up by its own height and moves the client up by the same amount, so the client
     * takes over the bar's space.
     */
    public void scrollHide(final View clientView) {
        if(mIsScrollShow) {
            mIsScrollShow = false;

            mEnableScroll = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEnableScroll = true;
                }
            }, 600);

            animate().translationY(-getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) clientView.getLayoutParams();

            // Lowering bottomMargin by 48 dp makes the client taller while it slides up, so its
            // lower edge follows; the saved value is restored in the end action. At a density of
            // 3.0 this is 144 pixels.
            final int oldBottomMargin = lp.bottomMargin;
            lp.bottomMargin -= (int) (48 * mContext.getResources().getDisplayMetrics().density);
            clientView.requestLayout();

            clientView.animate().translationY(-getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The translation is dropped and topMargin is set to 0, so the client now sits
                    // at the top by layout instead of by offset.
                    ViewGroup.MarginLayoutParams viewlp = (MarginLayoutParams) clientView.getLayoutParams();
                    viewlp.topMargin = 0;
                    viewlp.bottomMargin = oldBottomMargin;
                    clientView.setY(clientView.getTop());
                    clientView.requestLayout();
                }
            });
        }
    }

    /**
     * Must be called once this view has a parent, because the keyboard-assist row is inflated into
     * the parent rather than into this view. Each TextView child gets one fifth of the screen
     * width and is placed by left margin; other children are skipped and take no slot. For
     * example, on a 1080-pixel screen the third TextView gets leftMargin 432 and width 216.
     */
    public void onInit() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.search_view_keyboard, (ViewGroup) getParent(), true);
        mKeyboardAssist = (FrameLayout) ((ViewGroup)getParent()).findViewById(R.id.keybordAssist);

        int blockWidth = mContext.getResources().getDisplayMetrics().widthPixels / 5;

        for (int i = 0, j = 0; i < mKeyboardAssist.getChildCount(); i++) {
            View v = mKeyboardAssist.getChildAt(i);

            if (v instanceof TextView) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.leftMargin = j++ * blockWidth;
                lp.width = blockWidth;

                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView itemV = (TextView) v;
                        // Inserts the key's text at the cursor. With no cursor (index -1) or the
                        // cursor at the end, it appends instead, which for the end case is the
                        // same position.
                        int index = mSearchSrcTextView.getSelectionStart();
                        Editable edit = mSearchSrcTextView.getEditableText();
                        if (index < 0 || index >= edit.length()) {
                            edit.append(itemV.getText());
                        } else {
                            edit.insert(index, itemV.getText());
                        }
                    }
                });
            }
        }
        // Redraws the row after the margins and widths have been changed in place.
        mKeyboardAssist.invalidate();
    }

    /**
     * Inflates search_view into this view and finds its children. All clickable controls share
     * mOnClickListener, which dispatches by identity.
     */
    private void initiateView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.search_view, this, true);

        mSearchLayout = findViewById(R.id.search_layout);

        mSearchTopBar = (RelativeLayout) mSearchLayout.findViewById(R.id.search_top_bar);
        mSuggestionsListView = (ListView) mSearchLayout.findViewById(R.id.suggestion_list);
        mSearchSrcTextView = (EditText) mSearchLayout.findViewById(R.id.searchTextView);
        mBackBtn = (ImageButton) mSearchLayout.findViewById(R.id.action_up_btn);
        mVoiceBtn = (ImageButton) mSearchLayout.findViewById(R.id.action_voice_btn);
        mEmptyBtn = (ImageButton) mSearchLayout.findViewById(R.id.action_empty_btn);
        mTintView = mSearchLayout.findViewById(R.id.transparent_view);

        mCloseBtn = (Button) mSearchLayout.findViewById(R.id.action_close_btn);
        mRefreshBtn = (ImageButton) mSearchLayout.findViewById(R.id.action_refrash_btn);
        mMenuBtn = (ImageButton) mSearchLayout.findViewById(R.id.action_menu_btn);

        mSearchSrcTextView.setOnClickListener(mOnClickListener);
        mBackBtn.setOnClickListener(mOnClickListener);
        mVoiceBtn.setOnClickListener(mOnClickListener);
        mEmptyBtn.setOnClickListener(mOnClickListener);
        mTintView.setOnClickListener(mOnClickListener);
        mCloseBtn.setOnClickListener(mOnClickListener);
        mMenuBtn.setOnClickListener(mOnClickListener);
        mRefreshBtn.setOnClickListener(mOnClickListener);

        initSearchView();

        mMenuBtn.setVisibility(VISIBLE);
        mRefreshBtn.setVisibility(VISIBLE);
        // The suggestion list starts hidden, so the first tap in the text field lets
        // showSuggestions reveal it.
        mSuggestionsListView.setVisibility(GONE);
        setAnimationDuration(AnimationUtil.ANIMATION_DURATION_MEDIUM);
        mSearchSrcTextView.setSelectAllOnFocus(true);
    }

    /**
     * Reads the whole stream as gb2312 text and joins the lines without their line breaks. On any
     * error it logs and returns an empty string, which the caller treats as no result.
     */
    public String getStrFromInputStream(InputStream in) {
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(in, "gb2312"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = bf.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initSearchView() {
        // Go, Search and Send all submit. Returning true consumes every editor action, including
        // the others, so the IME's default handling never runs.
        mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                    onSubmitQuery();
                }
                return true;
            }
        });
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                ((SearchAdapter) mAdapter).preLoadText(s);
                final String searchwd = s.toString();
                // One thread is started per change. It requests mSearchUrl with the text
                // URL-encoded as the wd parameter, using 10-second connect and read timeouts.
                // mSearchUrl must be an https URL, since the connection is cast to
                // HttpsURLConnection; any failure is caught and logged inside the thread.
                Thread requestThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread current = Thread.currentThread();

                            URL url = new URL(mSearchUrl + "?wd="+ URLEncoder.encode(searchwd, "UTF-8"));
                            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                            httpsConn.setConnectTimeout(10000);
                            httpsConn.setReadTimeout(10000);
                            if (httpsConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                                InputStream is = httpsConn.getInputStream();
                                // Only the most recently started request delivers suggestions
                                if (mCurrThreadid == current.getId()) {
                                    // The reply wraps JSON in a callback call. Removing the
                                    // leading call text and every ");" leaves a JSON object whose
                                    // "s" array goes to the adapter.
                                    String result = getStrFromInputStream(is).replace("window.baidu.sug(", "").replace(");", "");
                                    if(result.length()>0){
                                        JSONObject aJson = new JSONObject(result);

                                        final JSONArray jsonArray = aJson.getJSONArray("s");

                                        // Adapter changes must happen on the UI thread, so the
                                        // parsed array is posted there.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ((SearchAdapter) mAdapter).AddLoadText(jsonArray);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            httpsConn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The id is recorded on the UI thread before the start, so it always names the
                // most recently started request.
                mCurrThreadid = requestThread.getId();
                requestThread.start();

                // Calls the outer class's one-argument hook, not this watcher method.
                BaseSearchView.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only focus loss is reported here; gaining focus is reported by the touch listener below,
        // when the finger lifts.
        mSearchSrcTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onTextBlur();
                }
            }
        });
        mSearchSrcTextView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onTextFocus();
                }

                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and the keyboard keep working.
                return false;
            }
        });
    }

    public void showVoice(boolean show) {
        mVoiceBtn.setVisibility(GONE);
    }

    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    public void showSearch() {
        showSearch(true);
    }

    /**
     * Clears the text and focuses the field before showing it. With animation the shown hook fires
     * when the animation ends; without it, the hook fires immediately.
     */
    public void showSearch(boolean animate) {
        if (!isSearchOpen()) {
            // Request focus
            mSearchSrcTextView.setText(null);
            mSearchSrcTextView.requestFocus();

            if (animate) {
                setVisibleWithAnimation();
            } else {
                mSearchLayout.setVisibility(VISIBLE);
                onSearchViewShown();
            }

            mIsSearchOpen = true;
        }
    }

    private void setVisibleWithAnimation() {
        AnimationUtil.AnimationListener animationListener = new AnimationUtil.AnimationListener() {
            @Override
            public boolean onAnimationStart(View view) {
                return false;
            }

            @Override
            public boolean onAnimationEnd(View view) {
                onSearchViewShown();
                return false;
            }

            @Override
            public boolean onAnimationCancel(View view) {
                return false;
            }

            @Override
            public void onFinish() {

            }
        };

        // From Lollipop on, the layout is made visible first and AnimationUtil.reveal animates the
        // top bar. Older versions fade the whole layout in over mAnimationDuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSearchLayout.setVisibility(VISIBLE);
            AnimationUtil.reveal(mSearchTopBar, animationListener);
        } else {
            AnimationUtil.fadeInView(mSearchLayout, mAnimationDuration, animationListener);
        }
    }

    /**
     * Undoes showSearch in order: clears the text, hides the suggestions, drops focus and the
     * keyboard, hides the layout and then calls the closed hook.
     */
    public void closeSearch() {
        if (isSearchOpen()) {
            // Clear text from EditText view

            mSearchSrcTextView.setText(null);

            dismissSuggestions();

            clearFocus();

            mSearchLayout.setVisibility(View.GONE);
            onSearchViewClosed();
            mIsSearchOpen = false;
        }
    }

    /**
     * The background is applied to the top bar rather than to this FrameLayout. setBackground
     * exists only from API 16, so older versions use the deprecated call.
     */
    @Override
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSearchTopBar.setBackground(background);
        } else {
            //noinspection deprecation
            mSearchTopBar.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        mSearchTopBar.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        mSearchSrcTextView.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        mSearchSrcTextView.setHintTextColor(color);
    }

    public void setHint(CharSequence hint) {
        mSearchSrcTextView.setHint(hint);
    }

    public void setVoiceIcon(Drawable drawable) {
        mVoiceBtn.setImageDrawable(drawable);
    }

    public void setCloseIcon(Drawable closeIcon) {
        mEmptyBtn.setImageDrawable(closeIcon);
    }

    public void setBackIcon(Drawable backIcon) {
        mBackBtn.setImageDrawable(backIcon);
    }

    /**
     * Stored for initSuggestions, which runs after initStyle and passes it to the adapter, so an
     * icon set in XML reaches the adapter.
     */
    public void setSuggestionIcon(Drawable icon) {
        suggestionIcon = icon;
    }

    public void setInputType(int inputType) {
        mSearchSrcTextView.setInputType(inputType);
    }

    public void setSuggestionBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSuggestionsListView.setBackground(background);
        } else {
            mSuggestionsListView.setBackgroundDrawable(background);
        }
    }

    /**
     * Writes the private TextView field mCursorDrawableRes by reflection. If the field is missing
     * or inaccessible on the running platform, the error is only logged.
     */
    public void setCursorDrawable(int drawable) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(mSearchSrcTextView, drawable);
        } catch (Exception e) {
            Log.e("MaterialSearchView", e.toString());
        }
    }

    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        // On API 10 and below, clear an existing focus before requesting it again.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && view.hasFocus()) {
            view.clearFocus();
        }

        // showSoftInput needs a focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Shows the tint overlay together with the list and calls the hook only when the list was
     * GONE, so repeated taps in the field do nothing more.
     */
    public void showSuggestions() {
        if (mSuggestionsListView.getVisibility() == GONE) {
            mTintView.setVisibility(VISIBLE);
            mSuggestionsListView.setVisibility(VISIBLE);
            onShowSuggestions();
        }
    }

    /**
     * Mirrors showSuggestions: it acts and calls the hook only when the list is visible.
     */
    public void dismissSuggestions() {
        if (mSuggestionsListView.getVisibility() == VISIBLE) {
            mSuggestionsListView.setVisibility(GONE);
            mTintView.setVisibility(GONE);
            onDismissSuggestions();
        }
    }

    public void setAdapter(ListAdapter adapter) {

    }

    /**
     * setText also fires the text watcher, which starts a suggestion request for this query. The
     * cursor moves to the end and the query is recorded only when it is non-null. A null or empty
     * query never submits, even when submit is true.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcTextView.setText(query);
        if (query != null) {
            mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
            mUserQuery = query;
        }

        // Submit the query
        if (submit && !TextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }


    /**
     * Builds the adapter with the current icon and ellipsize flag. Tapping a suggestion puts its
     * text in the field and submits it. The text watcher casts mAdapter to SearchAdapter, so this
     * must run before any text changes.
     */
    public void initSuggestions() {
        final SearchAdapter adapter = new SearchAdapter(mContext, suggestionIcon, ellipsize);
        mAdapter = adapter;
        mSuggestionsListView.setAdapter(adapter);
        mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setQuery((String) adapter.getItem(position), true);
            }
        });
    }

    private void startFilter(CharSequence s) {
        if (mAdapter != null && mAdapter instanceof Filterable) {
            Filter ft = ((Filterable) mAdapter).getFilter();
            ft.filter(s, this);
        }
    }

    @Override
    public void onFilterComplete(int count) {

    }

    CharSequence mUserQuery;

    /**
     * One listener serves every control and compares the clicked view against the fields to pick
     * the action.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == mBackBtn) {
                closeSearch();
            } else if (v == mVoiceBtn) {

            } else if (v == mEmptyBtn) {
                mSearchSrcTextView.setText(null);
            } else if (v == mSearchSrcTextView) {
                showSuggestions();
            } else if (v == mTintView) {

            } else if (v == mRefreshBtn) {
                onRefresh();
            } else if (v == mMenuBtn) {
                onOpenMenu(v);
            } else if (v == mCloseBtn) {
                dismissSuggestions();
            }
        }
    };

    /**
     * Focus requests on this layout are forwarded to the text field, except while clearFocus runs.
     * Without the flag, the focus search in super.clearFocus could hand focus straight back to the
     * field.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (!mClearingFocus && isFocusable()) {
            return mSearchSrcTextView.requestFocus(direction, previouslyFocusedRect);
        } else {
            return false;
        }
    }

    /**
     * Hides the keyboard first, then clears focus on this view and on the field. The flag brackets
     * these calls so that requestFocus refuses in between.
     */
    @Override
    public void clearFocus() {
        mClearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        mSearchSrcTextView.clearFocus();
        mClearingFocus = false;
    }

    private float mInitY;
    /**
     * Id of the most recently started suggestion thread. It is volatile so that background threads
     * see the UI thread's latest write when they compare ids.
     */
    volatile long mCurrThreadid;

}
