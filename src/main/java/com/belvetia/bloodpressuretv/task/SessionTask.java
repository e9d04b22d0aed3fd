/*
 * Runs one RPC call on a background thread. It opens a fresh socket per task, makes sure a session
 * exists (fetching one and logging the saved user in if needed), then calls the subclass's process
 * with the right client and session. An expired session is renewed and process is tried exactly
 * once more. The outcome comes back as an Exception, or null for success, which onPostExecute
 * turns into onSuccess or onFail after closing the optional progress dialog. setCallback and the
 * dialog setters must be called before execute.
 */
package com.belvetia.bloodpressuretv.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.OtherService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.manager.ProfileManager;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.PackageUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * One call to the RPC server, run off the UI thread. The server's host and port are the
 * application meta-data SERVER_HOST and SERVER_PORT. Both services share one socket, told apart
 * by service name (TMultiplexedProtocol); GetLogoTask talks to OtherService, every other task to
 * BloodPressService.
 * <p>
 * process gets the stored session. With none stored, or once after a SessionExpiredException, a
 * new session is fetched and stored, and the user saved by the last login (ProfileManager) is
 * logged in on it again before process runs. The callback runs on the UI thread: a refused
 * connection, a transport error or a timeout comes as a TimeoutException, the rpc exceptions
 * come as themselves.
 */
public abstract class SessionTask extends AsyncTask<Void, Void, Exception> {

    /**
     * These names must match the ones the server registers its multiplexed processors under, or
     * each call fails.
     */
    private static final String BLOOD_PRESS_SERVICE = "BloodPressService";
    private static final String OTHER_SERVICE = "OtherService";
    /**
     * In milliseconds. TSocket uses it for both connecting and reading, so a silent server fails
     * after 15 s as a TTransportException.
     */
    private static final int TIMEOUT = 15000;

    public interface Callback {
        void onSuccess(SessionTask task);

        void onFail(SessionTask task, Exception e);
    }

    protected Context mContext;
    private Callback mCallback;
    private boolean mShowProgressDialog = true;
    /**
     * False by default, so Back cannot close the dialog unless enabled.
     */
    private boolean mProgressDialogCancle;
    private ProgressDialog mProgressDialog;

    public SessionTask(Context context) {
        mContext = context;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setShowProgressDialog(boolean show) {
        mShowProgressDialog = show;
    }

    public void setProgressDialogCancle(boolean cancle) {
        mProgressDialogCancle = cancle;
    }

    /**
     * Runs on the background thread and may run twice, once with the old session and once with a
     * renewed one. Side effects must tolerate the repeat.
     */
    protected abstract void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException;

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            // Cancelling only closes the dialog; the call still ends in the callback.
            mProgressDialog = ProgressDialog.show(mContext,
                    mContext.getString(R.string.dialog_title_hint),
                    mContext.getString(R.string.dialog_net_progress), true, mProgressDialogCancle);
        }
    }

    @Override
    protected Exception doInBackground(Void... params) {
        TSocket socket = null;
        try {
            String host = PackageUtil.getMetaData(mContext, "SERVER_HOST");
            // A missing or non-numeric SERVER_PORT throws NumberFormatException before the socket
            // exists. The general catch returns it to onFail.
            int port = Integer.parseInt(PackageUtil.getMetaData(mContext, "SERVER_PORT"));
            socket = new TSocket(host, port, TIMEOUT);
            socket.open();
            TProtocol protocol = new TBinaryProtocol(socket);
            // The BloodPressService client is always built, even for GetLogoTask, because
            // getSession and login exist only on that service.
            BloodPressService.Client bClient = new BloodPressService.Client(
                    new TMultiplexedProtocol(protocol, BLOOD_PRESS_SERVICE));
            TServiceClient client = bClient;
            if (this instanceof GetLogoTask) {
                client = new OtherService.Client(new TMultiplexedProtocol(protocol, OTHER_SERVICE));
            }
            String session = ProfileManager.getInstance().getSession(mContext);
            // With no stored session, one is created before the first call, so process never
            // receives an empty one.
            if (TextUtils.isEmpty(session)) {
                session = newSession(bClient);
            }
            try {
                process(client, session);
            } catch (SessionExpiredException e) {
                process(client, newSession(bClient));
            }
            return null;
        } catch (TTransportException e) {
            TimeoutException timeout = new TimeoutException(e.getMessage());
            // Keeps the transport error as the cause, so it is still in the stack trace.
            timeout.initCause(e);
            return timeout;
        } catch (Exception e) {
            return e;
        } finally {
            // The socket is null when host or port lookup failed before it was created.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Fetches and stores a new session and logs the saved user in on it, the way LoginTask does.
     * A saved user the server refuses leaves the session without a login, so that tasks needing
     * none still run and the others fail with UserNotLoginException.
     */
    private String newSession(BloodPressService.Client bClient) throws TException {
        // The new session is stored before login, so a failed login still leaves it for the next
        // task.
        String session = bClient.getSession();
        ProfileManager.getInstance().setSession(mContext, session);
        String username = ProfileManager.getInstance().getUsername(mContext);
        if (!TextUtils.isEmpty(username)) {
            // The stored password is hashed, then sent as the session encrypted under a key made
            // from username and that hash.
            String password = md5Hex(ProfileManager.getInstance().getPassword(mContext));
            try {
                bClient.login(session, username, new AESUtil().encryptHex(session, username, password),
                        ProfileManager.getInstance().getType(mContext));
            } catch (WrongUsernameOrPasswordException e) {
                // not logged in
            }
        }
        return session;
    }

    @Override
    protected void onPostExecute(Exception result) {
        // The dialog is dismissed only if it is still up, since a cancellable one may have been
        // closed by Back already.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // mCallback is called without a null check, so setCallback must be called before execute.
        if (result == null) {
            mCallback.onSuccess(this);
        } else {
            mCallback.onFail(this, result);
        }
    }

    /**
     * The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits.
     */
    protected String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Sign 1 makes the digest a positive number, and %032x keeps leading zeros, e.g. a
            // digest starting 0x0a gives "0a…" rather than "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Android always provides MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
