/*
 * Draws a drawable divider along the right and bottom edges of every visible child in a
 * RecyclerView. getItemOffsets reserves room for the divider on those two sides of each item, and
 * onDraw paints into that room before the items themselves are drawn. One Drawable is reused for
 * every divider by resetting its bounds before each draw.
 */
package com.bribeza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribeza.R;

public class DrawableItemDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    public DrawableItemDivider(Context context) {
        // The drawable is loaded once here and reused for every child and every frame.
        divider = context.getResources().getDrawable(R.drawable.list_item_divider);
    }

    /**
     * Each divider sits just under its child, spans the child's width plus its left and right
     * margins, and is as tall as the drawable's minimum height; for a child with bottom 100,
     * bottomMargin 4 and a minimum height of 2 it covers y 104 to 106.
     */
    private void drawHorizontalDividers(final Canvas c, final RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int right = child.getRight() + params.rightMargin;
            final int bottom = top + divider.getMinimumHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Each divider sits just right of its child including its right margin, is as wide as the
     * drawable's intrinsic width, and runs from the top margin to the bottom margin.
     */
    private void drawVerticalDividers(final Canvas c, final RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int top = child.getTop() - params.topMargin;
            final int right = left + divider.getIntrinsicWidth();
            final int bottom = child.getBottom() + params.bottomMargin;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, last ones included, gets room on its right and bottom only, sized by the
        // drawable's intrinsic width and height.
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }



}
