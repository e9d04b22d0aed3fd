/*
 * Keeps the signed-in user's profile values in persistent preferences: name, password, login type,
 * logout flag, session, and the third-party token and app id strings. Each getter and setter looks
 * up PreferenceManager for the given Context and reads or writes one fixed key, so the class holds
 * no values itself. The single shared instance is only an access point. Getters fall back to a
 * default when a key was never written, so callers cannot tell an unset value from one set to that
 * default.
 */
package com.belvetia.bloodpressuretv.manager;

import android.content.Context;

public class ProfileManager {

    /**
     * Created on the first getInstance call and reused afterwards; it carries no state of its own.
     */
    private static ProfileManager instance;

    /**
     * Key names under which PreferenceManager stores each value; renaming one leaves whatever was
     * already saved under the old name unreachable.
     */
    private static final String KEY_USERNAME = "key_username";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_LOGOUT = "key_logout";
    private static final String KEY_SESSION = "key_session";

    private static final String KEY_WEIBO_TOKEN = "key_weibo_token";
    private static final String KEY_QQ_TOKEN = "key_qq_token";
    private static final String KEY_QQ_APPID = "key_qq_appid";

    /**
     * Returns the same instance on every call after the first.
     */
    public static ProfileManager getInstance()
    {
        if (instance == null)
        {
            instance = new ProfileManager();
        }

        return instance;
    }
    public void setUsername(Context context, String username)
    {
        PreferenceManager.getInstance(context).putString(KEY_USERNAME, username);
    }

    public String getUsername(Context context)
    {
        // Returns an empty string when no name was saved; LogoutTask also writes an empty string,
        // so both cases look the same.
        return PreferenceManager.getInstance(context).getString(KEY_USERNAME, "");
    }


    public void setPassword(Context context, String password)
    {
        PreferenceManager.getInstance(context).putString(KEY_PASSWORD, password);
    }

    public String getPassword(Context context)
    {
        return PreferenceManager.getInstance(context).getString(KEY_PASSWORD, "");
    }
    public void setType(Context context, int type)
    {
        PreferenceManager.getInstance(context).putInt(KEY_TYPE, type);
    }
    public int getType(Context context)
    {
        // Returns 4 when no type has been stored; LoginTask writes the type it logged in with and
        // RegisterByPhoneTask writes 0.
        return PreferenceManager.getInstance(context).getInt(KEY_TYPE, 4);
    }

    public void setLogout(Context context, boolean type)
    {
        PreferenceManager.getInstance(context).putBoolean(KEY_LOGOUT, type);
    }
    public boolean getLogout(Context context)
    {
        // False until setLogout(true) is called, including when nothing has been stored yet.
        return PreferenceManager.getInstance(context).getBoolean(KEY_LOGOUT, false);
    }
    public void setSession(Context context, String session)
    {
        PreferenceManager.getInstance(context).putString(KEY_SESSION, session);
    }

    public String getSession(Context context)
    {
        return PreferenceManager.getInstance(context).getString(KEY_SESSION, "");
    }

    public void setWeiboToken(Context context, String token)
    {
        PreferenceManager.getInstance(context).putString(KEY_WEIBO_TOKEN, token);
    }

    public String getWeiboToken(Context context)
    {
        return PreferenceManager.getInstance(context).getString(KEY_WEIBO_TOKEN, "");
    }

    public void setQQToken(Context context, String token)
    {
        PreferenceManager.getInstance(context).putString(KEY_QQ_TOKEN, token);
    }

    public String getQQToken(Context context)
    {
        return PreferenceManager.getInstance(context).getString(KEY_QQ_TOKEN, "");
    }

    public void setQQAppid(Context context, String appid)
    {
        PreferenceManager.getInstance(context).putString(KEY_QQ_APPID, appid);
    }

    public String getQQAppid(Context context)
    {
        return PreferenceManager.getInstance(context).getString(KEY_QQ_APPID, "");
    }
}
