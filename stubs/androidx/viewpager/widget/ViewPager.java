// Stand-in for androidx.viewpager:viewpager (Google Maven only): pages side by side, one page wide, keeping the current page and its neighbours; swiped or set by index.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final SparseArray<Object> items = new SparseArray<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;
    private boolean inLayout, dragging;
    private float downX, downY, lastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; this.adapter != null && i < items.size(); i++) {
            this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
        }
        items.clear();
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike androidx, which scrolls smoothly to the new page once laid out, this jumps there at
     * once with no animation.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        if (getWidth() > 0) {
            populate();
            scrollTo(current * getWidth(), 0);
        }
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    private void populate() {
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (Math.abs(position - current) > 1 || position >= count) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int p = Math.max(0, current - 1); p <= Math.min(count - 1, current + 1); p++) {
            if (items.indexOfKey(p) < 0) {
                items.put(p, adapter.instantiateItem(this, p));
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Padding is ignored here, where androidx measures and places pages inside it.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        if (adapter != null) {
            inLayout = true;
            populate();
            inLayout = false;
        }
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (int j = 0; j < items.size(); j++) {
                if (adapter.isViewFromObject(child, items.valueAt(j))) {
                    int x = items.keyAt(j) * w;
                    child.layout(x, 0, x + w, b - t);
                }
            }
        }
        if (!dragging) {
            scrollTo(current * w, 0);
        }
    }

    private void startDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            // Only states 1 (dragging) and 0 (idle) are sent, and onPageScrolled fires only while
            // dragging; androidx also reports 2 while a page settles, which never happens here.
            listener.onPageScrollStateChanged(1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = e.getX();
            downY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(e.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(e.getY() - downY)) {
                startDrag();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int w = getWidth();
        if (adapter == null || w == 0) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(e.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int x = Math.max(0, Math.min(getScrollX() + (int) (lastX - e.getX()), (adapter.getCount() - 1) * w));
                    scrollTo(x, 0);
                    if (listener != null) {
                        listener.onPageScrolled(x / w, (x % w) / (float) w, x % w);
                    }
                }
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = downX - e.getX();
                    // Unlike androidx, fling velocity is ignored: a drag past a quarter of the
                    // width moves one page, and the page snaps into place without a settle
                    // animation.
                    int target = dx > w / 4f ? current + 1 : dx < -w / 4f ? current - 1 : current;
                    if (listener != null) {
                        listener.onPageScrollStateChanged(0);
                    }
                    setCurrentItem(target);
                    scrollTo(current * w, 0);
                }
                break;
            default:
        }
        return true;
    }
}
