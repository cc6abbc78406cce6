/*
 * Flattens sections into one adapter position space, where each section takes one header position
 * followed by its items. Subclasses supply section sizes, items and views per section and per
 * in-section position. Every position lookup walks the sections from the start, so section counts
 * must not change between getCount and the getView calls that follow. Headers are view type 0 and
 * disabled. Items are type 1 and can get a click listener on one sub-view that reports section and
 * in-section position.
 */
package com.fentedex.netmaster.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.netmaster.view.PinnedHeaderListView;

/**
 * A list of sections, each a header row followed by its items. PinnedHeaderListView keeps the
 * header of the top section pinned.
 */
public abstract class PinnedSectionAdapter extends BaseAdapter {
    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /** Id of a view in item rows that reports clicks to the listener; 0 for none. */
    public abstract int getClickSubViewResId();

    public abstract PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener();

    @Override
    public int getCount() {
        int count = 0;
        // Each section adds one header row. Example: sections of 2 and 3 items give (2+1)+(3+1) =
        // 7 positions.
        for (int s = 0; s < getSectionCount(); s++) count += getCountForSection(s) + 1;
        return count;
    }

    /** The section of a list position. */
    public int getSectionForPosition(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            // With sections of 2 and 3 items, position 3 leaves 0 after section 0, which is not
            // yet negative. It then leaves -4 after section 1, so it belongs to section 1.
            position -= getCountForSection(s) + 1;
            if (position < 0) return s;
        }
        // A position past the last one yields -1.
        return -1;
    }

    /** Position within its section, -1 for the section header. */
    public int getPositionInSectionForPosition(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            int size = getCountForSection(s) + 1;
            // Same example: position 3 is not below 3, so it leaves 0. That is below 4, so it
            // returns -1: section 1's header. Position 5 gives 1, the second item of section 1.
            if (position < size) return position - 1;
            position -= size;
        }
        // Positions past the end also return -1, so isSectionHeader reports them as headers.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int inSection = getPositionInSectionForPosition(position);
        // Header positions have no item and return null.
        return inSection < 0 ? null : getItem(getSectionForPosition(position), inSection);
    }

    @Override
    public long getItemId(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(getSectionForPosition(position), inSection);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int section = getSectionForPosition(position);
        final int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) return getSectionHeaderView(section, convertView, parent);
        View view = getItemView(section, inSection, convertView, parent);
        final PinnedHeaderListView.OnSubViewClickListener listener = getOnSubViewClickListener();
        // A resource id of 0 turns off the sub-view listener. A fresh listener is attached on
        // every bind, so a recycled row reports its current section and position.
        View sub = getClickSubViewResId() == 0 ? null : view.findViewById(getClickSubViewResId());
        if (sub != null && listener != null) {
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSubViewClick(v, section, inSection);
                }
            });
        }
        return view;
    }
}
