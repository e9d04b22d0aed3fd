/*
 * Registers an account by phone number with an identifying code and an invite code. The password
 * goes through md5Hex and then AESUtil.encryptHex together with the username and the session, and
 * only that result is sent to registByPhoneNumber. When the call succeeds, the username, the plain
 * password and a type of 0 are saved through ProfileManager. A thrown exception, such as
 * InvalidIdentifyingCodeException or DuplicateUsernameException, skips the saving.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.manager.ProfileManager;
import com.belvetia.bloodpressuretv.util.AESUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RegisterByPhoneTask extends SessionTask
{
	private String mUsername;
	private String mPassword;
	private String mIdentifyingCode;
	private String invite_code;

    public RegisterByPhoneTask(Context context, String username, String password, String identifyingCode, String invite_code)
	{
		super(context);

		mUsername = username;
		mPassword = password;
		mIdentifyingCode = identifyingCode;
		this.invite_code = invite_code;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;

		String passwordMd5 = md5Hex(mPassword);

		AESUtil aes = new AESUtil();

		// The argument order differs from LoginTask: here the hash is the first argument and the
		// session comes last.
		String passwordEn = aes.encryptHex(passwordMd5, mUsername, session);

		bClient.registByPhoneNumber(session, mUsername, passwordEn, mIdentifyingCode, invite_code);

        ProfileManager.getInstance().setUsername(mContext, mUsername);
        ProfileManager.getInstance().setPassword(mContext, mPassword);
        // Stores type 0, unlike LoginTask's default of 1 and the 4 that ProfileManager returns
        // when nothing is stored.
        ProfileManager.getInstance().setType(mContext, 0);
	}
}
