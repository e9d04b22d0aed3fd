/*
 * Asks the blood-pressure service to delete a batch of readings by id, using the session supplied
 * to process. The id list is kept as given and handed back through getIds, together with the
 * Context, so a caller can act on the same ids after the task ends.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class DeleteBloodPressTask extends SessionTask {
    /**
     * The same list object passed to the constructor, so changes the caller makes to it before
     * process runs change what is deleted.
     */
    private List<Integer> bloodPressId;

    public DeleteBloodPressTask(Context context, List<Integer> id){
        super(context);
        this.bloodPressId = id;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        // The cast assumes the client handed in was built for BloodPressService; any other client
        // type throws ClassCastException.
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.deleteBloodPress(session, bloodPressId);
    }

    public Context getContext(){
        return mContext;
    }

    public List<Integer> getIds(){
        return bloodPressId;
    }
}
