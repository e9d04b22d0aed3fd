/*
 * Fetches one page of goods from the blood-pressure service, with the page number fixed at
 * construction. The returned list is kept for getGoodsInfos, which gives null until process has
 * completed; the page cannot be changed afterwards, so another page needs a new task.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetStoreGoodsTask extends SessionTask {

    private int page;
    private List<GoodsInfo> list;
    
    public GetStoreGoodsTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Stores the server's list as returned, without copying.
        list = bClient.getGoodsList(session, page);
    }

    public List<GoodsInfo> getGoodsInfos()
    {
        return list;
    }
}
