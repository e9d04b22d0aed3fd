package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists texts of one kind (tType) by title. getItem returns the CommonText, which the screen
 * shows in full when its row is selected.
 */
public class KnowledgeCateAdapter extends BaseAdapter {

    private Context context;
    private List<CommonText> list;

    /**
     * @param type the kind of the listed texts; every kind is listed by its title
     */
    public KnowledgeCateAdapter(Context context, List<CommonText> list, tType type) {
        this.context = context;
        this.list = list;
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_cate_name)).setText(list.get(position).title);
        return convertView;
    }
}
