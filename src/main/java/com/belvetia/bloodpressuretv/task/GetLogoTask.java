/*
 * Sends a map of string parameters to OtherService.getContent and keeps the string map it returns
 * for getResultMap, which is null until process succeeds. Unlike most tasks here it talks to
 * OtherService, so the client given to process must be an OtherService client.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.OtherService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetLogoTask extends SessionTask {

    private HashMap<String, String> map;
    private Map<String, String> resultMap;

    public GetLogoTask(Context context, HashMap<String, String> map) {
        super(context);
        // The caller's map is kept by reference, so entries added before process runs are sent
        // too.
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        OtherService.Client bClient = (OtherService.Client) client;
        resultMap = bClient.getContent(session, map);
    }
    
    public Map<String, String> getResultMap()
    {
        return resultMap;
    }

}
