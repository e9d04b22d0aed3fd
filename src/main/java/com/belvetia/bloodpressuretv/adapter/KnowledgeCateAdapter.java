/*
 * Lists CommonText items by their title field. TextRowAdapter does the inflating and binding.
 */
package com.belvetia.bloodpressuretv.adapter;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.bloodpressuretv.R;

import java.util.List;

/**
 * Lists texts of one kind (tType) by title.
 */
public class KnowledgeCateAdapter extends TextRowAdapter<CommonText> {

    /**
     * @param type the kind of the listed texts; every kind is listed by its title
     */
    public KnowledgeCateAdapter(Context context, List<CommonText> list, tType type) {
        // Uses the same row layout and text view as the report categories, so both category lists
        // look alike.
        super(context, list, R.layout.item_cate_select, R.id.tv_cate_name);
    }

    @Override
    String textOf(CommonText item) {
        return item.title;
    }
}
