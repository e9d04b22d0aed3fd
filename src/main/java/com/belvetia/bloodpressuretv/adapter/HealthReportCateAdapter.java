/*
 * Shows each category string as it stands in an item_cate_select row. TextRowAdapter does the
 * inflating and binding.
 */
package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;

import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists the report categories by name (周报告, 月报告, 示例报告); the position of the selected
 * row picks the reports shown.
 */
public class HealthReportCateAdapter extends TextRowAdapter<String> {

    public HealthReportCateAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_cate_select, R.id.tv_cate_name);
    }

    @Override
    String textOf(String item) {
        // The list holds the display strings themselves, so no mapping is needed.
        return item;
    }
}
