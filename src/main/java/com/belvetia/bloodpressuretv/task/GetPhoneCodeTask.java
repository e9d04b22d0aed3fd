/*
 * Asks the blood-pressure service to send an identifying code to a phone number. The reply carries
 * no stored value, so success is known only by process returning without an exception. The number
 * can be read or replaced through the getter and setter, and a replacement made before process
 * runs is the one sent.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetPhoneCodeTask extends SessionTask {

    private String mPhoneNumber;
    /**
     * Forwarded as the last argument of getIdentifyingCode without any check here.
     */
    private int type;

    public GetPhoneCodeTask(Context context, String phoneNumber, int type) {
        super(context);
        mPhoneNumber = phoneNumber;
        this.type = type;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.getIdentifyingCode(session, mPhoneNumber, type);
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

}
