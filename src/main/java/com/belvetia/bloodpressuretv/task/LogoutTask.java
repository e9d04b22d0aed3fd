/*
 * Ends the current session on the blood-pressure service, then clears the saved username and
 * password by writing empty strings through ProfileManager. The login type, session and logout
 * flag in ProfileManager are left as they were.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.manager.ProfileManager;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class LogoutTask extends SessionTask
{
	public LogoutTask(Context context)
	{
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
		throws TException, AException, SessionExpiredException, UserNotLoginException
	{
		BloodPressService.Client bClient = (BloodPressService.Client) client;

        bClient.logout(session);

        // Reached only when logout did not throw, so a failed call keeps the saved credentials.
        ProfileManager.getInstance().setUsername(mContext, "");
        ProfileManager.getInstance().setPassword(mContext, "");

    }
}
