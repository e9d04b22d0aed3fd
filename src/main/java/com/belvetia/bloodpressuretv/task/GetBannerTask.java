/*
 * Fetches the banner texts from the blood-pressure service for the current session and keeps the
 * returned list for getBannerList. The list is only set inside process, so getBannerList returns
 * null until process has finished without throwing.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBannerTask extends SessionTask {

    private List<CommonText> list;
    
    public GetBannerTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Replaces any earlier result with the server's list as returned, without copying it.
        list = bClient.getBanner(session);
    }
    
    public List<CommonText> getBannerList()
    {
        return list;
    }

}
