// Stand-in for androidx.recyclerview:recyclerview (Google Maven only): stacks a RecyclerView's item views vertically.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The context is ignored, and only vertical, top-to-bottom stacking exists here.
     */
    public LinearLayoutManager(Context context) {
    }

    @Override
    int measure(RecyclerView parent, int widthSpec) {
        int height = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int marginsX = parent.getPaddingLeft() + parent.getPaddingRight() + lp.leftMargin + lp.rightMargin;
            child.measure(ViewGroup.getChildMeasureSpec(widthSpec, marginsX, lp.width),
                    ViewGroup.getChildMeasureSpec(unspecified, lp.topMargin + lp.bottomMargin, lp.height));
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        return height;
    }

    @Override
    void layout(RecyclerView parent) {
        int y = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int x = parent.getPaddingLeft() + lp.leftMargin;
            y += lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }
}
