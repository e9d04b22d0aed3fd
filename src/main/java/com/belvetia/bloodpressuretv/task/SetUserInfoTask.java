/*
 * Sends a UserInfo to the server for the session's logged-in user in a single setUserInfo call
 * through the shared SessionTask flow.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Sends the profile of the user logged in on the session (the one just registered).
 */
public class SetUserInfoTask extends SessionTask {

    private UserInfo mUserInfo;

    public SetUserInfoTask(Context context, UserInfo userInfo) {
        super(context);
        mUserInfo = userInfo;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        // The cast holds because only GetLogoTask is given an OtherService client.
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // A user not logged in on the session comes back as UserNotLoginException in onFail.
        bClient.setUserInfo(session, mUserInfo);
    }
}
