/*
 * Copies one local BloodPressInfo bean into the rpc BloodPressInfo, uploads it and keeps the id
 * the server returns. Callers read getBpId only after onSuccess.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Uploads one local reading of the logged-in user; getBpId then gives the server's id of it.
 */
public class UploadBloodPressureTask extends SessionTask {

    /**
     * This is the local bean type. The rpc class with the same simple name is used by its full
     * name below.
     */
    private BloodPressInfo mBloodPress;
    /**
     * Stays 0 until uploadBloodPress returns, so it is meaningful only after onSuccess.
     */
    private int bpId;

    public UploadBloodPressureTask(Context context, BloodPressInfo bloodPress) {
        super(context);
        mBloodPress = bloodPress;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        com.belvetia.bloodpressure.rpc.BloodPressInfo bp = new com.belvetia.bloodpressure.rpc.BloodPressInfo();
        // Fields are copied one by one. A field added to both classes must also be added here, or
        // it is sent with its default.
        bp.id = mBloodPress.id;
        bp.high_press = mBloodPress.high_press;
        bp.low_press = mBloodPress.low_press;
        bp.heart_rate = mBloodPress.heart_rate;
        bp.mood = mBloodPress.mood;
        bp.remark = mBloodPress.remark;
        bp.level = mBloodPress.level;
        bp.memberId = mBloodPress.memberId;
        bp.time_n = mBloodPress.time_n;
        bp.device_no = mBloodPress.device_no;
        bp.user_id = mBloodPress.user_id;
        bp.type = mBloodPress.type;
        bp.mc = mBloodPress.mc;
        bp.device_model = mBloodPress.device_model;
        bp.device_id = mBloodPress.device_id;
        bp.remark_type = mBloodPress.remark_type;
        bp.remark_b = mBloodPress.remark_b;
        bp.voice_remark_time = mBloodPress.voice_remark_time;
        bp.weight = mBloodPress.weight;

        // If the call throws, bpId keeps its previous value.
        bpId = bClient.uploadBloodPress(session, bp);
    }

    public int getBpId() {
        return bpId;
    }
}
