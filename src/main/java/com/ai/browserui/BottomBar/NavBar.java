/*
 * A strip with a centred search field that acts only as a button, plus image items placed in
 * numbered slots. The width is split into seven equal blocks: the search field takes the middle
 * three and each item takes one. Items are first registered by view id with addItem or createItem.
 * setItem then assigns an item to a slot, hides any item already there, and positions the new one
 * on the UI thread. The strip stays invisible until showBar is called.
 */
package com.ai.browserui.BottomBar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ai.browserui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NavBar extends LinearLayout {
    protected EventListener mEventListener;
    private Context mContext;
    private float mDensity;
    private EditText mSearchEdit;
    /**
     * Registered items keyed by view id. Registering the same id again replaces the entry.
     */
    private HashMap<Integer, NavItem> mNavItemMap;
    /**
     * Items in slot order; the index passed to setItem is the slot.
     */
    private ArrayList<NavItem> mNavItemList;
    private int mTotalCount = 5;
    int mScreenWidth;
    private int mBlockWidth;
    private Activity mActivity;

    public interface EventListener {
        void onEditClick();
    }

    public NavBar(Context context) {
        this(context, null);
    }

    public NavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mEventListener = null;
        this.mContext = context;
        // The context must be an Activity, because setItem posts its layout work through
        // runOnUiThread. Any other context makes this cast throw.
        this.mActivity = (Activity) this.mContext;
        this.mNavItemMap = new HashMap<>();
        this.mNavItemList = new ArrayList<>();
        this.mScreenWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
        this.mDensity = this.mContext.getResources().getDisplayMetrics().density;
        // Width of one of seven blocks, e.g. 1080 / 7 = 154 px with integer division.
        this.mBlockWidth = this.mScreenWidth / 7;
        LayoutInflater.from(this.mContext).inflate(R.layout.bar_nav_view, this, true);
        this.mSearchEdit = (EditText) findViewById(R.id.bar_nav_search);
        // The field cannot take focus or typing, so a tap only reaches onEditClick.
        this.mSearchEdit.setCursorVisible(false);
        this.mSearchEdit.setFocusable(false);
        this.mSearchEdit.setFocusableInTouchMode(false);
        this.mSearchEdit.setGravity(Gravity.CENTER);
        this.mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NavBar.this.mEventListener != null) {
                    NavBar.this.mEventListener.onEditClick();
                }
            }
        });
        int tempWidth = this.mBlockWidth * 3;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.mSearchEdit.getLayoutParams();
        // Centres the three-block field. With 1080 px and 154 px blocks, the width is 462 and the
        // margin is (1080 - 462) / 2 = 309.
        lp.leftMargin = (this.mScreenWidth - tempWidth) / 2;
        lp.width = tempWidth;
        setVisibility(View.INVISIBLE);
    }

    public void setTextEditor(String hintText) {
        if (TextUtils.isEmpty(hintText)) {
            // A null or empty value is replaced by a built-in default text, which is set as the
            // field's text, not its hint.
            hintText = "搜一搜";
        }
        this.mSearchEdit.setText(hintText);
    }

    public void setListener(EventListener listener) {
        this.mEventListener = listener;
    }

    public void createItem(int id, boolean bdefault, NavItem item) {
        addItem(id, item);
        if (bdefault) {
            // The current list size is the next free slot, so default items fill the slots in call
            // order.
            setItem(this.mNavItemList.size(), id);
        }
    }

    public void addItem(int id, NavItem item) {
        item.mResId = id;
        // The id must name a view in the inflated layout, because the found view gets the item as
        // its click listener. If no view matches, the next call throws.
        item.mImageView = (ImageView) findViewById(id);
        item.mImageView.setOnClickListener(item);
        this.mNavItemMap.put(id, item);
    }

    public void setItem(int ord, int id) {
        NavItem oldItem = null;
        // If the slot is already taken, its item is hidden and add then inserts the new item at
        // that index, moving later entries up one place.
        if (this.mNavItemList.size() > ord) {
            oldItem = this.mNavItemList.get(ord);
        }
        if (oldItem != null) {
            oldItem.mImageView.setVisibility(View.GONE);
        }
        NavItem item = this.mNavItemMap.get(id);
        // ord must be between 0 and the list size, or add throws.
        this.mNavItemList.add(ord, item);
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slots 0 and 1 are placed from the left edge, the others from the right edge.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.mImageView.getLayoutParams();
                // With 154 px blocks, slot 0 gets 0 + 18 = 18 px and slot 1 gets 154 px.
                if (ord < 2) {
                    if (ord == 0) {
                        lp.leftMargin = (ord * NavBar.this.mBlockWidth) + ((int) (NavBar.this.mBlockWidth * 0.12d));
                    } else {
                        lp.leftMargin = ord * NavBar.this.mBlockWidth;
                    }
                    lp.width = NavBar.this.mBlockWidth;
                    item.mImageView.setVisibility(View.VISIBLE);
                    return;
                }
                if (ord == 3) {
                    // Counting back from 1080 px, slot 2 gets 1080 - 2 * 154 = 772 and slot 3 gets
                    // 1080 - 154 - 27 = 899.
                    lp.leftMargin = (NavBar.this.mScreenWidth - ((4 - ord) * NavBar.this.mBlockWidth)) - ((int) (NavBar.this.mBlockWidth * 0.18d));
                } else {
                    lp.leftMargin = NavBar.this.mScreenWidth - ((4 - ord) * NavBar.this.mBlockWidth);
                }
                lp.width = NavBar.this.mBlockWidth;
                item.mImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Visibility changes only when needed. Hiding uses INVISIBLE, so the strip keeps its space in
     * the layout.
     */
    public void showBar() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hideBar() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Base type for bar items. addItem fills in the id and the view, and onClick does nothing
     * unless a subclass overrides it.
     */
    public class NavItem implements View.OnClickListener {
        public ImageView mImageView;
        public int mResId;

        public NavItem() {
        }

        @Override
        public void onClick(View view) {
        }
    }
}
