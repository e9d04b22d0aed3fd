/*
 * Logs a user in. The password is passed through md5Hex, and AESUtil.encryptHex combines the
 * session with the username and that hash; the result goes to BloodPressService.login along with
 * the plain session and the type. On success the returned value is saved as both the user id and
 * the online user id, the credentials and type are saved through ProfileManager, and the logged-in
 * flag is set. Any exception from login stops the method before anything is stored.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.manager.ProfileManager;
import com.belvetia.bloodpressuretv.util.AESUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class LoginTask extends SessionTask
{
	private String mUsername;
	private String mPassword;
	private int mType;

    /**
     * Holds the same Context as the inherited mContext; both are used below for the same stores.
     */
    private Context context;

	private String loginResult;

	public LoginTask(Context context, String username, String password, int type)
	{
		super(context);

		mUsername = username;
		mPassword = password;
		mType = type;
        this.context = context;
	}

	/**
	 * Defaults the type to 1.
	 */
	public LoginTask(Context context, String username, String password){
		this(context, username, password, 1);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;

		String passwordMd5 = md5Hex(mPassword);

		AESUtil aes = new AESUtil();

		// Session comes first here, followed by the username and hash; RegisterByPhoneTask passes
		// its arguments in another order, with the hash first and the session last.
		String sessionEn = aes.encryptHex(session, mUsername, passwordMd5);

		loginResult = bClient.login(session, mUsername, sessionEn, mType);

        // Stored only after login returns, so a failed login leaves the earlier user ids and
        // profile untouched.
        GlobalValueManager.getInstance(mContext).setString(mContext, "key_user_id", loginResult);
        GlobalValueManager.getInstance(context).setString(mContext, "key_online_user_id", loginResult);
        ProfileManager.getInstance().setUsername(context, mUsername);
        ProfileManager.getInstance().setPassword(context, mPassword);
        ProfileManager.getInstance().setType(context, mType);

        // Set last, after every other value is saved.
        GlobalValueManager.getInstance(context).setBoolean(context, "key_is_login", true);
	}

	public int getType() {
		return mType;
	}

	public String getLoginResult() {
		return loginResult;
	}

}
