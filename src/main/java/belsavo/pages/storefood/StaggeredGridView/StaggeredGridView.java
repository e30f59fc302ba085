/*
 * Builds the whole grid again from the adapter on every change, with no view reuse: one vertical
 * LinearLayout, the ScrollView's only child, holds a single horizontal row of equal-width column
 * layouts and then the footer. Each setter stores its value and lays out at once, and the
 * registered observer lays out again on notifyDataSetChanged; onScrollChanged compares the scroll
 * position with that layout's height to call the load-more listener.
 */
package belsavo.pages.storefood.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A vertically scrolling grid: the adapter's item views go into columns (2 unless the layout sets
 * android:numColumns), itemMargin apart, with the footer view below them. It lays them out again
 * on notifyDataSetChanged and calls onLoadmore when scrolled to the bottom.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    private final int numColumns;
    private final LinearLayout content;
    private int itemMargin;
    private View footerView;
    private ListAdapter adapter;
    private OnLoadmoreListener loadmoreListener;
    /**
     * Only the current adapter holds this observer, because setAdapter moves it, so changes to a
     * replaced adapter no longer rebuild this grid.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numColumns = attrs == null ? 2
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so the rows and the footer all go into
        // content.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        layoutItems();
    }

    public void setFooterView(View footer) {
        footerView = footer;
        layoutItems();
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layoutItems();
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    private void layoutItems() {
        content.removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout[] columns = new LinearLayout[numColumns];
        for (int c = 0; c < numColumns; c++) {
            columns[c] = new LinearLayout(getContext());
            columns[c].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[c], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Items are dealt round-robin, whatever their heights: with 2 columns and 5 items,
            // column 0 gets items 0, 2 and 4 and column 1 gets items 1 and 3.
            LinearLayout column = columns[i % numColumns];
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            // convertView is always null here, so the adapter builds a fresh view for every item
            // on every layout.
            column.addView(adapter.getView(i, null, column), params);
        }
        if (footerView != null) {
            // addView throws if the footer still has a parent, so it is first detached from
            // whatever view holds it.
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            content.addView(footerView);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires only while scrolling down with the visible bottom at or past the content's end:
        // with content 2000 px tall and the view 800 px, t = 1200 gives 1200 + 800 >= 2000 and
        // calls onLoadmore.
        if (loadmoreListener != null && t > oldt && t + getHeight() >= content.getHeight()) {
            loadmoreListener.onLoadmore();
        }
    }
}
