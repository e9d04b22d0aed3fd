/*
 * Loads one user's readings within an id range from the blood-pressure service. It converts each
 * RPC BloodPressInfo into the app's own bean BloodPressInfo; the two share a simple name, so the
 * bean type is written fully qualified. The range and user id are fixed at construction. process
 * fills mList, which getBloodPressList returns as the same live list, and getContext exposes the
 * inherited context to the caller.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;
import android.util.Log;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBloodPressTask extends SessionTask {

    /**
     * Raw server result, kept only while converting; mList is what callers get.
     */
    private List<BloodPressInfo> mRpcList;
    private List<com.belvetia.bloodpressuretv.bean.BloodPressInfo> mList;
    /**
     * Sent to getBloodPress in this order; no check is made here that minId is at most maxId.
     */
    private int minId, maxId, userId;

    public GetBloodPressTask(Context context, int min, int max, int id) {
        super(context);
        // Created once so getBloodPressList never returns null, even before process runs or when
        // it fails.
        mList = new ArrayList<com.belvetia.bloodpressuretv.bean.BloodPressInfo>();
        minId = min;
        maxId = max;
        userId = id;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        // Logs the requested range at error level, for example "min:10  max:50".
        Log.e("GetPressBlood", "min:"+minId+"  max:"+maxId);
        mRpcList = bClient.getBloodPress(session, minId, maxId, userId);

        com.belvetia.bloodpressuretv.bean.BloodPressInfo locbp = null;
        BloodPressInfo bp;
        // Cleared so running process again replaces the previous results instead of appending; if
        // the call above throws, the old contents stay.
        mList.clear();

        // Copies field by field in the server's order, creating a new bean per entry so mList
        // shares no objects with mRpcList; an empty server list leaves mList empty.
        for(int i=0; i < mRpcList.size(); i++) {
            locbp = new com.belvetia.bloodpressuretv.bean.BloodPressInfo();
            bp = mRpcList.get(i);
            locbp.id = bp.id;
            locbp.high_press = bp.high_press;
            locbp.low_press = bp.low_press;
            locbp.heart_rate = bp.heart_rate;
            locbp.mood = bp.mood;
            locbp.remark = bp.remark;
            locbp.level = bp.level;
            locbp.memberId = bp.memberId;
            locbp.time_n = bp.time_n;
            locbp.device_no = bp.device_no;
            locbp.user_id = bp.user_id;
            locbp.type = bp.type;
            locbp.mc = bp.mc;
            locbp.device_model = bp.device_model;
            locbp.device_id = bp.device_id;
            locbp.remark_type = bp.remark_type;
            locbp.remark_b = bp.remark_b;
            locbp.voice_remark_time = bp.voice_remark_time;
            locbp.weight = bp.weight ;
            mList.add(locbp);
        }
    }

    public List<com.belvetia.bloodpressuretv.bean.BloodPressInfo> getBloodPressList()
    {
        return mList;
    }

    public Context getContext(){
        return mContext;
    }

}
