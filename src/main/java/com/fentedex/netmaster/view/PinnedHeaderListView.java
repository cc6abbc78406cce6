/*
 * ListView that, after drawing its rows, draws the current section's header at the top using a
 * PinnedSectionAdapter. The section comes from the first visible row, and the header view is
 * reused and rebuilt only when the section changes. The next section's header pushes it upward.
 * The pinned header is only drawn, not added as a child, so it gets no touches of its own.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentedex.netmaster.adapter.PinnedSectionAdapter;

/** A ListView that draws the header of the topmost section pinned at its top edge. */
public class PinnedHeaderListView extends ListView {

    /** Click on the sub view named by PinnedSectionAdapter.getClickSubViewResId. */
    public interface OnSubViewClickListener {
        void onSubViewClick(View view, int section, int position);
    }

    private View pinnedHeader;
    /**
     * -1 means no section has been pinned yet.
     */
    private int pinnedSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Added header or footer views wrap the adapter, and the section logic needs the inner
            // one.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Converts the list position to an adapter position by removing the header views.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!(adapter instanceof PinnedSectionAdapter) || position < 0 || position >= adapter.getCount()
                || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter sections = (PinnedSectionAdapter) adapter;
        // The header row itself is on screen at the very top: nothing to pin.
        if (sections.isSectionHeader(position) && getChildAt(0).getTop() >= 0) return;
        int section = sections.getSectionForPosition(position);
        if (section != pinnedSection || pinnedHeader == null) {
            // Passing the old view lets the adapter reuse it.
            pinnedHeader = sections.getSectionHeaderView(section, pinnedHeader, this);
            pinnedSection = section;
        }
        // Full list width, with the header's own height.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        // The next section's header pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int p = position + i;
            if (p < adapter.getCount() && sections.isSectionHeader(p)) {
                // Example: a header 40 high with the next header row at top 25 gives -15, so the
                // pinned header draws 15 px up; rows further down give 0.
                offset = Math.min(0, getChildAt(i).getTop() - pinnedHeader.getMeasuredHeight());
                break;
            }
        }
        // save and restore keep the translation from leaking into later drawing.
        canvas.save();
        canvas.translate(0, offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
