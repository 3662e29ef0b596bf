/*
 * Arranges its first three children in a column: the first at the top, centred when it is narrower
 * than the group; the second pinned to the bottom edge; and the third filling the space between
 * them. Measuring gives the third child whatever height the first two leave, and layout places it
 * from the bottom of the first child to the top of the second. With fewer than three children,
 * neither pass measures or places any child.
 */
package com.galnotor.photobackgroundchanger.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CropViewGroup extends ViewGroup{



    public CropViewGroup(Context context) {
        super(context);
    }

    public CropViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(getChildCount()>2) {

            View child0 = getChildAt(0);
            if(child0.getMeasuredWidth() < getMeasuredWidth()){
                // Half the spare width, computed with a shift: a 1080 wide group with a 720 wide
                // child puts the child at left 180.
                int left = (getMeasuredWidth() - child0.getMeasuredWidth()) >> 1;
                child0.layout(left, 0, left + child0.getMeasuredWidth(), child0.getMeasuredHeight());
            }else{
                child0.layout(0, 0, getMeasuredWidth(), child0.getMeasuredHeight());
            }

            View child1 = getChildAt(1);

            child1.layout(0, (getMeasuredHeight() - child1.getMeasuredHeight()), getMeasuredWidth(), getMeasuredHeight());

            View child2 = getChildAt(2);
            child2.layout(0, child0.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight() - child1.getMeasuredHeight());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the group's own measured size first, and the height hint below is
        // taken from that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getChildCount()>2) {
            View child0 = getChildAt(0);
            measureChild(child0, widthMeasureSpec, heightMeasureSpec);
            View child1 = getChildAt(1);
            measureChild(child1, widthMeasureSpec, heightMeasureSpec);

            // the third child gets the height left over by the first two
            int heightHint = getMeasuredHeight() - (child0.getMeasuredHeight() + child1.getMeasuredHeight());
            // Keeps the parent's mode but uses the leftover size; a 1920 tall group with children
            // of 200 and 300 gives the third child 1420.
            int heightHintMeasureSpec = MeasureSpec.makeMeasureSpec(heightHint, MeasureSpec.getMode(heightMeasureSpec));

            View child2 = getChildAt(2);
            measureChild(child2, widthMeasureSpec, heightHintMeasureSpec);
        }
    }
}
