// Stand-in for the spinner wheel library: shows the current item and its neighbours; a tap below the middle moves to the next item, above it to the previous one.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 3;
    private int currentItem;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int old = currentItem;
        // Any other index is taken here, even one past the adapter's items or with no adapter set.
        // The library's wheel ignores an out-of-range index unless it is cyclic, and returns at
        // once when it has no items.
        if (index == old) return;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || adapter == null) return true;
        int next = currentItem + (event.getY() < getHeight() / 2f ? -1 : 1);
        if (next < 0 || next >= adapter.getItemsCount()) return true;
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
        setCurrentItem(next);
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
        return true;
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            boolean inRange = i >= 0 && i < adapter.getItemsCount();
            View item = adapter.getItem(inRange ? i : currentItem, this);
            if (!inRange) item.setVisibility(INVISIBLE);
            else if (i != currentItem) item.setAlpha(0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
