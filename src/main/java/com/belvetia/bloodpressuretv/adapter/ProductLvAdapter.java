package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists goods by name. getItem returns the GoodsInfo, which the mall shows when its row is
 * selected.
 */
public class ProductLvAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsInfo> list;

    public ProductLvAdapter(Context context, List<GoodsInfo> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(list.get(position).getGoods_name());
        return convertView;
    }
}
