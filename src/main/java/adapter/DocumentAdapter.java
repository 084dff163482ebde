/*
 * Backs a sticky-header list of documents. updateData copies the items and groups them by type.
 * getView binds each row and, on a tap, posts an ActionEvent carrying that row's item on the
 * EventBus. getHeaderView and getHeaderId label and group rows by the same type. All views are
 * inflated through the context given at construction.
 */
package adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.document.R;
import com.renvivex.swstclient.module.document.model.DocumentItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The documents under a header per type; tapping one starts sharing it.
 */
public class DocumentAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * The adapter's own copy, sorted; every position passed to the getters indexes into this list.
     */
    private final List<DocumentItem> items = new ArrayList<>();
    private final Context context;

    public DocumentAdapter(List<DocumentItem> items, Context context) {
        this.context = context;
        updateData(items);
    }

    /**
     * addAll copies the elements, so the sort reorders only this list and never the caller's.
     * Every item needs a non-null type, because the comparator reads it.
     */
    public void updateData(List<DocumentItem> list) {
        items.clear();
        items.addAll(list);
        // Grouped by type so that each header appears once; the date order is kept inside a group.
        items.sort((a, b) -> a.getType().compareTo(b.getType()));
        // Comes after the sort, so the list redraws from the grouped order.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DocumentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever updateData reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its texts and click listener are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_document, parent, false);
        }
        // The info line is the formatted size, two spaces, then the modified date. getDateModified
        // is multiplied by 1000, so it is taken as seconds: 1500 becomes 1500000 ms.
        DocumentItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.document_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.document_info)).setText(Formatter.formatFileSize(context, item.getSize())
                + "  " + DateFormat.getDateFormat(context).format(item.getDateModified() * 1000));
        // The listener is replaced on every bind, so a recycled row posts the item it shows now,
        // not the one it was first made for.
        convertView.setOnClickListener(v -> {
            ActionEvent<DocumentItem> event = new ActionEvent<>(ActionEvent.ACTION_START_SHARE);
            event.setParams(item);
            EventBus.getInstance().post(event);
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header layout's root is cast to a TextView, so it must be one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_document_header, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getType());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Equal types give equal ids, which is what puts neighbouring rows under one header; the
        // sort in updateData keeps each type's rows together.
        return items.get(position).getType().hashCode();
    }
}
