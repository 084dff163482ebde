/*
 * Backs a grid with a private copy of FunctionInfo entries; setData and clear replace that copy
 * and redraw through refresh. refresh notifies only while started and otherwise marks the adapter
 * dirty, so start redraws once for any number of missed changes. Owners should pair stop and start
 * with their screen lifecycle, and registerObserver with removeObserver, because the subscription
 * refreshes on each action-registered event. The lock state is not stored: it is read from
 * AppConfig.activated every time a cell is drawn.
 */
package com.renvivex.swstclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.model.FunctionInfo;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.util.FunctionParser;
import com.renvivex.swstclient.util.KtExtKt;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The feature grid: icon and title per entry, an empty cell for a padding null. While the
 * receiver is not activated, entries not allowed for that state are dimmed. Changes arriving
 * between stop and start are drawn on start.
 */
public class FunctionAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<FunctionInfo> data = new ArrayList<>();
    private Disposable observer;
    /**
     * Starts true, so an adapter that is never stopped draws changes at once.
     */
    private boolean started = true;
    private boolean dirty;

    public FunctionAdapter(Activity activity, List<FunctionInfo> functions) {
        this.activity = activity;
        // Copies the entries, so later changes to the caller's list do not show until setData is
        // called.
        data.addAll(functions);
    }

    public void setData(List<FunctionInfo> functions) {
        data.clear();
        data.addAll(functions);
        refresh();
    }

    public void clear() {
        data.clear();
        refresh();
    }

    public void registerObserver() {
        // Disposes any earlier subscription first, so calling this twice leaves only one active.
        removeObserver();
        // The lambda captures this adapter, so the subscription keeps it reachable until
        // removeObserver disposes it.
        observer = EventBus.observable(ActionEvent.class, "ConnectServerLogic.action_registered")
                .subscribe(e -> refresh());
    }

    public void removeObserver() {
        if (observer != null) {
            observer.dispose();
            observer = null;
        }
    }

    public void start() {
        started = true;
        if (dirty) {
            refresh();
        }
    }

    public void stop() {
        started = false;
    }

    private void refresh() {
        // For example, stop followed by two setData calls: each refresh sets dirty to true and
        // notifies nothing, then start notifies once. A refresh while started clears dirty.
        dirty = !started;
        if (started) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FunctionInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still carries the previous entry's visibility and alpha, which is why
        // visibility is set for every position and alpha for every shown entry.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_function, parent, false);
        FunctionInfo info = data.get(position);
        // INVISIBLE rather than GONE keeps the cell's space, so the following entries do not
        // shift.
        view.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
        if (info != null) {
            ((ImageView) view.findViewById(R.id.function_icon))
                    .setImageResource(FunctionParser.getDrawableResId(activity, info.getIcon()));
            ((TextView) view.findViewById(R.id.function_title))
                    .setText(FunctionParser.getStringResId(activity, info.getTitle()));
            // Only an explicit FALSE locks an entry; while activated is still null nothing is
            // dimmed. For example, with activated FALSE and an entry outside the allow list, alpha
            // is 0.4; with TRUE or null it is 1.
            boolean locked = Boolean.FALSE.equals(AppConfig.getInstance().activated.getValue())
                    && !KtExtKt.allowForUnActive(info);
            view.setAlpha(locked ? 0.4f : 1f);
        }
        return view;
    }
}
