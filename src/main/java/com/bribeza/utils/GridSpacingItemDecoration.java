/*
 * Adds even spacing between the cells of a RecyclerView grid with a fixed number of columns. The
 * constructor turns the dp spacings into pixels and splits them once, and getItemOffsets uses each
 * item's adapter position to work out its column and the matching left, right, top and bottom
 * offsets. Items are assumed to fill columns left to right in adapter order.
 */
package com.bribeza.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int halfVerticalSpacing;
    private int halfHorizontalSpacing;
    private int bottomSpacing;
    private Paint dividerPaint;

    /**
     * @param horizontalSpacing   dp
     * @param verticalSpacing   dp
     */
    public GridSpacingItemDecoration(Context context,int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.BLUE);
        this.horizontalSpacing= SizeUtils.dp2px(horizontalSpacing);
        this.verticalSpacing= SizeUtils.dp2px(verticalSpacing);
        // Integer halving: with a vertical spacing of 5 px the top gets 2 and the bottom keeps 3,
        // so top plus bottom always adds back to the full spacing.
        halfHorizontalSpacing= this.horizontalSpacing /2;
        halfVerticalSpacing= this.verticalSpacing /2;
        bottomSpacing= this.verticalSpacing - halfVerticalSpacing;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The column is the position modulo the span count, so position 7 in a 3-column grid is
        // column 1.
        int column = position % spanCount;
        outRect.top = halfVerticalSpacing;
        outRect.bottom=bottomSpacing;
        // With 30 px spacing and 3 columns, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0; each cell loses the same 20 px in total and each gap between neighbours comes to
        // 30 px.
        outRect.left= column * horizontalSpacing / spanCount;
        outRect.right= horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
    }
}
