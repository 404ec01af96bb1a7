/*
 * Backs a suggestion list in which the text typed so far is always the first row, when it is not
 * empty, followed by the suggestions of the latest server answer. preLoadText shows the typed text
 * at once. AddLoadText then rebuilds the rows from that stored text plus a JSON array. Each change
 * calls notifyDataSetChanged so the list redraws. Rows are inflated from suggest_item and
 * recycled.
 */
package com.ai.browserui.SearchView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.browserui.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion rows: the typed text first, then the suggestions of the newest answer.
 */
public class SearchAdapter extends BaseAdapter {
    private final Context mContext;
    private final Drawable mSuggestionIcon;
    private final boolean mEllipsize;
    private final List<String> mItems = new ArrayList<>();
    /**
     * Starts empty, so an answer that arrives before any typing produces only suggestions.
     */
    private String mTyped = "";

    public SearchAdapter(Context context, Drawable suggestionIcon, boolean ellipsize) {
        mContext = context;
        mSuggestionIcon = suggestionIcon;
        mEllipsize = ellipsize;
    }

    /**
     * The typed text replaces every row; empty text leaves the list empty.
     */
    public void preLoadText(CharSequence text) {
        // Stored so that a later AddLoadText can put it back ahead of the suggestions; a null text
        // throws here.
        mTyped = text.toString();
        mItems.clear();
        if (mTyped.length() > 0) {
            mItems.add(mTyped);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the typed text (when there is one) and puts the fetched suggestions after it.
     */
    public void AddLoadText(JSONArray suggestions) throws JSONException {
        // Rebuilt from scratch, so the rows of an older answer never mix with the new ones.
        mItems.clear();
        if (mTyped.length() > 0) {
            mItems.add(mTyped);
        }
        for (int i = 0; i < suggestions.length(); i++) {
            // getString turns non-string entries such as numbers into their text form.
            mItems.add(suggestions.getString(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ellipsizing and the icon are the same for every row, so they are set only when a view is
        // inflated; a recycled view keeps them, and only the text is rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.suggest_item, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.suggestion_text);
            if (mEllipsize) {
                text.setSingleLine();
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (mSuggestionIcon != null) {
                ((ImageView) convertView.findViewById(R.id.suggestion_icon)).setImageDrawable(mSuggestionIcon);
            }
        }
        ((TextView) convertView.findViewById(R.id.suggestion_text)).setText(mItems.get(position));
        return convertView;
    }
}
