/*
 * Floating overlay of three round buttons (home, back, forward) that passes taps on to a
 * BarListener. The constructor builds one shared click handler, then inflates the layout and
 * attaches that handler to all three buttons, which start hidden. setBar takes a style and a
 * bottom offset, works out absolute margins from the screen size and density, and shows or hides
 * each button. updateBar only raises the shown buttons to the front again. setListener has to run
 * before any tap, because the click handler calls the listener directly.
 */
package com.ai.browserui.BottomBar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ai.browserui.R;
import com.ai.browserui.UI.CircleImage;

public class BtnBar extends FrameLayout {
    /**
     * Bottom offset in dp; setBar adds 45 dp to it when it works out each button's top margin.
     */
    protected int mBarBottom;
    /**
     * Current style: 0 to 3 once setBar has clamped values above 3 to 2. Negative values are
     * stored but change nothing.
     */
    protected int mBarStyle;
    private BarListener mBarListener;
    private CircleImage mBackButton;
    private Context mContext;
    private float mDensity;
    private CircleImage mForwardButton;
    private CircleImage mHomeButton;
    /**
     * Height used to place the buttons, cached by setBar from getHeight(). 0 means it has not been
     * measured yet.
     */
    int mScreenHeight;
    int mScreenWidth;

    public interface BarListener {
        void onBack();

        void onForward();

        void onHome();
    }

    public BtnBar(Context context) {
        this(context, null);
    }

    public BtnBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BtnBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mBarBottom = 0;
        this.mBarStyle = 0;
        // Created before initView, because initView attaches this one handler to all three
        // buttons, and the final field must be set in the constructor. Taps on any other view are
        // ignored.
        this.mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == BtnBar.this.mHomeButton) {
                    BtnBar.this.mBarListener.onHome();
                } else if (v == BtnBar.this.mBackButton) {
                    BtnBar.this.mBarListener.onBack();
                } else if (v == BtnBar.this.mForwardButton) {
                    BtnBar.this.mBarListener.onForward();
                }
            }
        };
        this.mContext = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(this.mContext).inflate(R.layout.bar_bottom_view, this, true);
        DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
        this.mScreenWidth = dm.widthPixels;
        // 0 is the marker setBar checks before it reads the real view height once the view is laid
        // out.
        this.mScreenHeight = 0;
        this.mDensity = dm.density;
        this.mHomeButton = (CircleImage) findViewById(R.id.BtnHome);
        this.mBackButton = (CircleImage) findViewById(R.id.BtnBack);
        this.mForwardButton = (CircleImage) findViewById(R.id.BtnForward);
        this.mHomeButton.setOnClickListener(this.mOnClickListener);
        this.mBackButton.setOnClickListener(this.mOnClickListener);
        this.mForwardButton.setOnClickListener(this.mOnClickListener);
        this.mHomeButton.setAlpha(0.8f);
        this.mForwardButton.setAlpha(0.8f);
        this.mBackButton.setAlpha(0.8f);
        this.mHomeButton.setVisibility(View.INVISIBLE);
        this.mBackButton.setVisibility(View.INVISIBLE);
        this.mForwardButton.setVisibility(View.INVISIBLE);
        // Replaces the 0 set in the constructor, so a first setBar(5, 0) matches the stored state
        // and returns without doing anything.
        this.mBarBottom = 5;
    }

    public void setListener(BarListener listener) {
        this.mBarListener = listener;
    }

    private final View.OnClickListener mOnClickListener;

    /**
     * Raises the buttons that the current style shows, without moving them or changing their
     * visibility. Style 0 and unknown styles do nothing.
     */
    public void updateBar() {
        switch (this.mBarStyle) {
            case 0:
            default:
                return;
            case 1:
            case 3:
                this.mHomeButton.bringToFront();
                this.mBackButton.bringToFront();
                this.mForwardButton.bringToFront();
                return;
            case 2:
                this.mHomeButton.bringToFront();
                return;
        }
    }

    // Style 0 hides all buttons, 2 shows only home, 1 and 3 show home, back and forward.
    public void setBar(int nBarBottom, int nBarStyle) {
        // Skips all work when neither value has changed.
        if (nBarStyle == this.mBarStyle && nBarBottom == this.mBarBottom) {
            this.mBarStyle = nBarStyle;
            this.mBarBottom = nBarBottom;
            return;
        }
        this.mBarStyle = nBarStyle;
        this.mBarBottom = nBarBottom;
        // Before layout, getHeight() returns 0, so the cache stays 0 and is read again on the next
        // call that changes the state.
        if (this.mScreenHeight == 0) {
            this.mScreenHeight = getHeight();
        }
        // Clamping happens after the values are stored, so the stored style becomes 2 as well.
        if (this.mBarStyle > 3) {
            this.mBarStyle = 2;
        }
        switch (this.mBarStyle) {
            case 0:
                this.mHomeButton.setVisibility(View.INVISIBLE);
                this.mBackButton.setVisibility(View.INVISIBLE);
                this.mForwardButton.setVisibility(View.INVISIBLE);
                return;
            case 1:
            case 2:
            case 3:
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.mHomeButton.getLayoutParams();
                // With height 1920 px, density 3 and bottom 5: 1920 - (5 + 45) * 3 = 1770 px. Back
                // and forward use the same top.
                lp.topMargin = (int) (this.mScreenHeight - ((this.mBarBottom + 45) * this.mDensity));
                if (this.mBarStyle == 3) {
                    lp.leftMargin = (int) (155.0f * this.mDensity);
                } else {
                    // Styles 1 and 2 put home 60 dp from the right edge, e.g. 1080 - 180 = 900 px.
                    // Style 3 puts it at 155 dp, to the right of forward.
                    lp.leftMargin = (int) (this.mScreenWidth - (60.0f * this.mDensity));
                }
                this.mHomeButton.setVisibility(View.VISIBLE);
                this.mHomeButton.bringToFront();
                if (this.mBarStyle == 2) {
                    this.mBackButton.setVisibility(View.INVISIBLE);
                    this.mForwardButton.setVisibility(View.INVISIBLE);
                    return;
                }
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) this.mBackButton.getLayoutParams();
                lp2.topMargin = (int) (this.mScreenHeight - ((this.mBarBottom + 45) * this.mDensity));
                // Back sits 15 dp and forward 75 dp from the left edge, 60 dp apart.
                lp2.leftMargin = (int) (15.0f * this.mDensity);
                this.mBackButton.setVisibility(View.VISIBLE);
                this.mBackButton.bringToFront();
                ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) this.mForwardButton.getLayoutParams();
                lp3.topMargin = (int) (this.mScreenHeight - ((this.mBarBottom + 45) * this.mDensity));
                lp3.leftMargin = (int) (75.0f * this.mDensity);
                this.mForwardButton.setVisibility(View.VISIBLE);
                this.mForwardButton.bringToFront();
                return;
            default:
                return;
        }
    }
}
