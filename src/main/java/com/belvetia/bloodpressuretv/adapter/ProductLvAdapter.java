/*
 * Shows one goods name per item_product_select row. TextRowAdapter does the inflating and binding.
 */
package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists goods by name.
 */
public class ProductLvAdapter extends TextRowAdapter<GoodsInfo> {

    public ProductLvAdapter(Context context, List<GoodsInfo> list) {
        super(context, list, R.layout.item_product_select, R.id.tv_product_name);
    }

    @Override
    String textOf(GoodsInfo item) {
        // The row text is the goods name only. getItem still returns the whole GoodsInfo.
        return item.getGoods_name();
    }
}
