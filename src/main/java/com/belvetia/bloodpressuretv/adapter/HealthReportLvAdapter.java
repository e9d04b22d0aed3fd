/*
 * Binds a list of HealthReport objects to list rows. Each row gets a type label and icon chosen by
 * the report's type code, plus a begin-to-end date range for types 1 to 3 that is hidden for type
 * 4. getView inflates a fresh row on every call, and the other adapter methods read the same list
 * the constructor received.
 */
package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.util.List;

public class HealthReportLvAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it are what getCount
     * and getView see next.
     */
    private List<HealthReport> list;
    
    public HealthReportLvAdapter(Context context, List<HealthReport> list){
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
        // The position doubles as the id, so an id follows a row's position rather than
        // identifying a report.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HealthReport healthReport = list.get(position);
        
        // convertView is ignored, so every call inflates and binds a brand-new row.
        View view = LayoutInflater.from(context).inflate(R.layout.health_report_lv_item, null);
        TextView dateTv = (TextView) view.findViewById(R.id.health_report_lv_item_date);
        TextView typeTv = (TextView) view.findViewById(R.id.health_report_lv_item_type);
        ImageView iv = (ImageView) view.findViewById(R.id.health_report_lv_item_iv);
        // Type 3 and unknown codes leave the label text and icon as the layout defines them; only
        // type 4 recolours the label.
        switch (healthReport.getType()) {// 1:周报告 2：月报告 4：示例报告
            case 1:
                typeTv.setText("周报告");
                iv.setImageResource(R.drawable.healthreport_icon);
                break;
            case 2:
                typeTv.setText("月报告");
                iv.setImageResource(R.drawable.healthreport_icon);
                break;
            case 4:
                typeTv.setText("示例报告");
                iv.setImageResource(R.drawable.healthreport_icon);
                typeTv.setTextColor(context.getResources().getColor(R.color.tab_blue));
                break;
        }
        // Types 1 to 3 show the begin and end times, each formatted by AESUtil.getDateToString,
        // joined by 至; unknown codes keep the layout's own visibility.
        switch (healthReport.getType()) {// 1:周报告 2：月报告 4：示例报告
            case 1:
            case 2:
            case 3:
                dateTv.setVisibility(View.VISIBLE);
                dateTv.setText(AESUtil.getDateToString(healthReport.getTime_begin()) + "至"
                                + AESUtil.getDateToString(healthReport.getTime_end()));
                break;
            case 4:
                dateTv.setVisibility(View.GONE);
                break;
        }
        return view;
    }
}
