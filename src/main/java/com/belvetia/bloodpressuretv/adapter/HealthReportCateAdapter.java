package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists the report categories by name (周报告, 月报告, 示例报告); the position of the selected
 * row picks the reports shown.
 */
public class HealthReportCateAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public HealthReportCateAdapter(Context context, List<String> list) {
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
        ((TextView) convertView.findViewById(R.id.tv_cate_name)).setText(list.get(position));
        return convertView;
    }
}
