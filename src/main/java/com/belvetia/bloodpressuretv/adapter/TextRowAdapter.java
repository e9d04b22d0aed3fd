/*
 * Shared BaseAdapter for single-text lists. Subclasses supply only the row layout, the id of its
 * TextView and textOf. getView reuses recycled rows and refills the text on every bind.
 */
package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of rows that show one text each. getItem returns the listed object, which the screen
 * shows in full when its row is selected.
 */
abstract class TextRowAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;
    private int layout;
    private int textId;

    /**
     * The list is kept by reference, not copied. A change to it shows only after
     * notifyDataSetChanged, and getCount reads its current size.
     */
    TextRowAdapter(Context context, List<T> list, int layout, int textId) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.textId = textId;
    }

    /** The text of an item's row. */
    abstract String textOf(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so it is inflated only when none is given.
        // Passing parent with false takes its layout params without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(textId)).setText(textOf(list.get(position)));
        return convertView;
    }
}
