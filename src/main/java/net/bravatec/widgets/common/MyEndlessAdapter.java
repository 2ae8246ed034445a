/*
 * Wraps a ListAdapter and, while keepOnAppending is true, adds one extra row after the wrapped
 * rows that shows a loading view. When the list first asks for that row's view, the adapter builds
 * the view through getPendingView and posts loadMore to the main looper, which calls
 * cacheInBackground. A false result or an exception turns appending off and removes the row. A
 * true result leaves the row in place until onDataReady is called. Data changes in the wrapped
 * adapter are forwarded to this adapter's own observers.
 */
package net.bravatec.widgets.common;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import net.bravatec.utils.Log;

/**
 * Adapter wrapper for endless lists (after CommonsWare's EndlessAdapter): while keepOnAppending is set,
 * a pending row follows the wrapped rows; showing it calls cacheInBackground(), which starts loading the
 * next page; the subclass's owner calls onDataReady() once the wrapped data has grown.
 */
public abstract class MyEndlessAdapter extends BaseAdapter {

    private static final String TAG = "MyEndlessAdapter";

    private final ListAdapter wrapped;
    /**
     * Bound to the main looper, so loadMore, and with it cacheInBackground, runs on the UI thread
     * after the current getView has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View pendingView;

    /**
     * Every count and position check reads this afresh, so clearing it drops the pending row at
     * the next notify.
     */
    public AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    protected boolean appending = false;

    public MyEndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract View getPendingView(ViewGroup parent);

    /** Starts loading the next page; returns false when there is nothing more to load. */
    protected abstract boolean cacheInBackground() throws Exception;

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    /**
     * Dropping pendingView makes the next getView for the pending position build a new view and
     * post another load.
     */
    public void onDataReady() {
        pendingView = null;
        appending = false;
        notifyDataSetChanged();
    }

    private boolean isPendingPosition(int position) {
        return keepOnAppending.get() && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        // Example: 20 wrapped rows with appending on give 21 rows, and position 20 is the pending
        // one.
        return keepOnAppending.get() ? wrapped.getCount() + 1 : wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the pending view out of view recycling, so getViewTypeCount
        // needs no extra type for it.
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The pending row is disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && wrapped.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        // While appending, the pending row makes the count at least 1, so the adapter is not empty
        // even with no wrapped rows.
        return getCount() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingPosition(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        // Only the first request after a reset posts a load; later getView calls for the same row
        // reuse this view, so at most one load is queued per pending view.
        if (pendingView == null) {
            pendingView = getPendingView(parent);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            });
        }
        return pendingView;
    }

    private void loadMore() {
        boolean more;
        try {
            // Called on the main looper's thread, not a background one.
            more = cacheInBackground();
        } catch (Exception e) {
            Log.e(TAG, "Can't load more: " + e.getMessage());
            more = false;
        }
        // A true result changes nothing here; the pending row stays until the owner calls
        // onDataReady. False or an exception turns appending off, and onDataReady's notify then
        // removes the row.
        if (!more) {
            keepOnAppending.set(false);
            onDataReady();
        }
    }
}
