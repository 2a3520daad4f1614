/*
 * Stand-in for Google's FlexboxLayout, written from its callers in this app: children flow in
 * rows in index order, a child whose wrapBefore is set starts a new row, and a row wraps when the
 * next child does not fit. LayoutParams j is an obfuscated field the app sets; the app finds its
 * boxes by child index, so the layout does not sort by it.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int j = 1;
        public boolean wrapBefore;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app only asks for rows (FlexDirection.ROW), the one direction laid out here. */
    public void setFlexDirection(int flexDirection) {
    }

    public View getFlexItemAt(int index) {
        return getChildAt(index);
    }

    /** Lays the children out in rows within maxWidth; returns the height used. */
    private int flow(int maxWidth, boolean place) {
        int left = getPaddingLeft();
        int x = left, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Rows always wrap here, while the library's default is no wrapping. For example, with
            // maxWidth 300, no padding and children 120 wide, the third child starts at x 240, and
            // 240 + 120 > 300 puts it on a new row. A child wider than a whole row gets a row to
            // itself and is never shrunk.
            if (x > left && (lp.wrapBefore || x + width > maxWidth - getPaddingRight())) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            if (place) {
                int childLeft = x + lp.leftMargin, childTop = y + lp.topMargin;
                // Children keep their measured height, while the library's default alignItems
                // stretches each child to its row's height.
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildrenWithMargins(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // The width takes the whole available size even under AT_MOST, where the library measures
        // to its widest row.
        int width = maxWidth == Integer.MAX_VALUE ? getSuggestedMinimumWidth() : maxWidth;
        setMeasuredDimension(width, resolveSize(flow(maxWidth, false), heightMeasureSpec));
    }

    private void measureChildrenWithMargins(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
