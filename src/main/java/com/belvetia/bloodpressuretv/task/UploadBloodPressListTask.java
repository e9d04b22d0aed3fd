/*
 * Uploads a list of rpc BloodPressInfo readings in one uploadBloodPressList call through the
 * shared SessionTask flow.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Uploads the unsent readings of the logged-in user in one call.
 */
public class UploadBloodPressListTask extends SessionTask {

    /**
     * The list is held by reference. The task does not change it, so the caller decides what to
     * mark as sent after onSuccess.
     */
    private List<BloodPressInfo> mList;

    public UploadBloodPressListTask(Context context, List<BloodPressInfo> list) {
        super(context);
        mList = list;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The whole list goes in one request. A failure reaches onFail as a single error for the
        // entire list.
        bClient.uploadBloodPressList(session, mList);
    }
}
