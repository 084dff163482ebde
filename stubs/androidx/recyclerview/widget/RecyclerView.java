// Stand-in for androidx.recyclerview:recyclerview (Google Maven only): binds every adapter item as a child view, laid out by its LayoutManager, and scrolls by dragging.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final int touchSlop;
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private int contentHeight;
    private float downY, lastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
            bind();
        }
    }

    /**
     * Creates and keeps one holder and view for every item, with viewType always 0, and rebinds
     * all of them, synchronously, on each notifyDataSetChanged. The library creates holders only
     * for visible items, recycles them and asks the adapter for each item's view type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void bind() {
        Adapter a = adapter;
        int count = a.getItemCount();
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                ViewHolder holder = a.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            a.onBindViewHolder(holders.get(i), i);
        }
        while (holders.size() > count) {
            holders.remove(count);
            removeViewAt(count);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        contentHeight = getPaddingTop() + getPaddingBottom() + (layoutManager == null ? 0 : layoutManager.measure(this, widthSpec));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.layout(this);
        }
        // The scroll offset is kept as the view's own scrollY, moved here by scrollTo. The library
        // moves its children instead and does not support scrollTo.
        scrollTo(0, clampScroll(getScrollY()));
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = e.getY();
            return false;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollTo(0, clampScroll(getScrollY() + (int) (lastY - e.getY())));
        }
        lastY = e.getY();
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    public abstract static class LayoutManager {
        abstract int measure(RecyclerView parent, int widthSpec);

        abstract void layout(RecyclerView parent);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (owner != null) {
                owner.bind();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
