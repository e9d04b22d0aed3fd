/*
 * Binds a phone number to a family member's account and then brings that member's blood-pressure
 * readings in line with the server. The number is checked against a pattern and sent an SMS code,
 * and confirming starts a chain of server tasks in which each success callback starts the next:
 * registration, SetUserInfoTask, a login, an upload of unuploaded local readings and a download
 * back into SQLite. The member comes in as a serializable intent extra and is changed in place,
 * while mList is the cached member list that is written back through GlobalValueManager. A Timer
 * runs a 90-second resend countdown on the code button, and onFail shows a toast for each step
 * that fails.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.GetPhoneCodeTask;
import com.belvetia.bloodpressuretv.task.LoginTask;
import com.belvetia.bloodpressuretv.task.RegisterByPhoneTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.task.SetUserInfoTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressListTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the callback of every task it starts, so onSuccess and onFail dispatch on
 * the task's runtime type to decide the next step.
 */
public class AccountEdittelActivity extends BaseActivity implements SessionTask.Callback {

    private LinearLayout ll_role, ll_edittel;

    private ImageView iv_edittel_account_icon;

    private EditText et_code, et_number;

    private Button btn_getcode, btn_nottofill, btn_sure;

    private GetPhoneCodeTask mPhoneTask;

    private RegisterByPhoneTask registerByPhoneTask;

    /**
     * Set by checkPhoneNumber before a code is requested and set again from the field in
     * fillnumber, so the number confirmed may differ from the one the code was sent to.
     */
    private String phoneNumber;
    /**
     * Seconds left in the resend countdown, read and decremented only on the UI thread by the
     * timer task.
     */
    private int time = 90;

    /**
     * The current countdown tick, kept in a field so that both the tick itself and onFail can
     * cancel it.
     */
    private TimerTask task;
    /**
     * One Timer for the whole screen; each getCode schedules a new TimerTask on it, and onDestroy
     * cancels it.
     */
    private Timer timer = new Timer();
    private LoginTask loginTask;

    /**
     * Mutated as the chain runs: number in fillnumber, server id in updateLocid; changeUserInfo
     * copies these fields into the matching mList entry.
     */
    private MembersInfo member;

    /**
     * Cached list of all members, used for the duplicate-number check and updated by loc_id after
     * registration and login.
     */
    private List<MembersInfo> mList = new ArrayList<MembersInfo>();
    private SetUserInfoTask setUserInfoTask;
    /**
     * Requires 11 digits: a leading 1, then one of 3, 4, 5 or 8, then nine digits. matches() tests
     * the whole string, so a string starting "13" with nine more digits passes, while one starting
     * "12" or only ten digits long fails.
     */
    private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";
    // 4.获取血压数据的时候需要用到的数据。
    private GetBloodPressTask getBloodPressTask;
    // 3.更新SQLite，顶替之前的数据用到的的数据
    private int[] minMaxs;
    // 2.将SQLite中的血压数据更新到服务器上
    private UploadBloodPressListTask uploadList;
    // 主账号的id
    private String role_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountedittel);

        // Loaded before initView, because initRole reads member and role_id and the buttons'
        // checks read mList.
        mList = GlobalValueManager.getInstance(this).getUserInfoList();
        member = (MembersInfo) getIntent().getSerializableExtra("userInfo");
        role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");

        initView();
    }

    @Override
    protected void onDestroy() {
        // The countdown's ticks would touch this screen's views after it is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        ll_edittel = (LinearLayout) findViewById(R.id.ll_edittel);
        ll_edittel.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this,
                R.drawable.gd_bk)));

        ll_role = (LinearLayout) findViewById(R.id.ll_role);
        iv_edittel_account_icon = (ImageView) findViewById(R.id.iv_edittel_account_icon);
        initRole();

        et_code = (EditText) findViewById(R.id.et_code);
        et_number = (EditText) findViewById(R.id.et_number);

        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPhoneNumber()) {
                    getCode();
                }
            }
        });

        btn_nottofill = (Button) findViewById(R.id.btn_nottofill);
        btn_nottofill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nonumber();
            }
        });

        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkContent()) {
                    fillnumber();
                }
            }
        });
        // Focus goes to the phone field, and the soft keyboard is shown only if the focus request
        // succeeds.
        et_number.setFocusable(true);
        et_number.setFocusableInTouchMode(true);
        if (et_number.requestFocus()) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_number, 0);
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty number, empty code, then a number
     * already held by a cached member. The number's format is not rechecked here.
     */
    public boolean checkContent() {
        boolean result = false;
        if ("".equals(et_number.getText().toString())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();

        }
        else if ("".equals(et_code.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();

        }
        else if (checkNumber(et_number.getText().toString())) {
            Toast.makeText(this, "该手机号码在其它账户中已维护", Toast.LENGTH_SHORT).show();
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true if any cached member's number equals the input exactly. This includes the
     * member being edited if its stored number already equals the input.
     */
    public boolean checkNumber(String number) {
        boolean same = false;
        for (int i = 0; i < mList.size(); i++) {
            if (number.equals(mList.get(i).number)) {
                same = true;
                break;
            }
        }
        return same;
    }

    /**
     * loc_id values 1 to 8 each pick a role icon. For any other loc_id the account icon is shown
     * only when the stored role id is "0"; otherwise the layout's image stays.
     */
    public void initRole() {
        if (member.loc_id == 1) {
            iv_edittel_account_icon.setImageResource(R.drawable.grandpa_round_icon);
        }
        else if (member.loc_id == 2) {
            iv_edittel_account_icon.setImageResource(R.drawable.grandma_round_icon);
        }

        else if (member.loc_id == 3) {
            iv_edittel_account_icon.setImageResource(R.drawable.grandfather_round_icon);
        }
        else if (member.loc_id == 4) {
            iv_edittel_account_icon.setImageResource(R.drawable.grandmother_round_icon);
        }
        else if (member.loc_id == 5) {
            iv_edittel_account_icon.setImageResource(R.drawable.father_round_icon);
        }
        else if (member.loc_id == 6) {
            iv_edittel_account_icon.setImageResource(R.drawable.mother_round_icon);
        }
        else if (member.loc_id == 7) {
            iv_edittel_account_icon.setImageResource(R.drawable.son_round_icon);
        }
        else if (member.loc_id == 8) {
            iv_edittel_account_icon.setImageResource(R.drawable.daughter_round_icon);
        }
        else if ("0".equals(role_id)) {
            iv_edittel_account_icon.setImageResource(R.drawable.locaccount_icon);
        }
    }

    public void nonumber() {
        finish();
    }

    // 检测手机号是否正确
    public boolean checkPhoneNumber() {
        boolean result = false;
        if (!isValidPhone(et_number.getText().toString().trim())) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();

        }
        else {
            phoneNumber = et_number.getText().toString().trim();
            result = true;
        }
        return result;
    }

    /**
     * Empty or null input is rejected before matching; the pattern is compiled on every call.
     */
    private boolean isValidPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }

    /**
     * The button is disabled even when a code task is already running and no new request is sent;
     * the countdown always restarts.
     */
    public void getCode() {
        btn_getcode.setEnabled(false);
        if (mPhoneTask == null
                || mPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
            mPhoneTask = new GetPhoneCodeTask(this, phoneNumber, 7);
            mPhoneTask.setCallback(this);
            mPhoneTask.setShowProgressDialog(true);
            mPhoneTask.execute();
        }

        // The tick is posted to the UI thread because TimerTask runs on the Timer's own thread and
        // views must be touched on the UI thread.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With time reset to 90 and a tick each second starting at once, ticks 1
                        // to 90 show 90 down to 1, and tick 91 sees 0, restores the button and
                        // cancels itself; time then drops to -1.
                        if (time <= 0) {
                            btn_getcode.setEnabled(true);
                            btn_getcode.setText("获取验证码");
                            task.cancel();
                        }
                        else {
                            btn_getcode.setText(time + "");
                        }
                        time--;
                    }
                });
            }
        };

        // Reset after the task is built but before scheduling, so the first tick always reads 90.
        time = 90;
        timer.schedule(task, 0, 1000);
    }

    public void fillnumber() {
        phoneNumber = et_number.getText().toString().trim();
        // The member takes the new number before the server confirms it; setUserInfo and
        // changeUserInfo later read it from here.
        member.number = phoneNumber;
        // 完成注册
        registerByPhoneTask = new RegisterByPhoneTask(this, phoneNumber, "", et_code.getText()
                .toString().trim(), "");
        registerByPhoneTask.setCallback(this);
        registerByPhoneTask.setShowProgressDialog(true);
        registerByPhoneTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetPhoneCodeTask) {
            et_code.requestFocus();
            Toast.makeText(this, "验证码发送成功，请查收", Toast.LENGTH_SHORT).show();

        }
        else if (task instanceof RegisterByPhoneTask) {
            setUserInfo();
        }
        else if (task instanceof SetUserInfoTask) {
            changeUserInfo();
        }
        else if (task instanceof LoginTask) {
            // Reads the result from the loginTask field, not the callback argument;
            // Integer.valueOf throws NumberFormatException if the result is not a decimal integer.
            int id = Integer.valueOf(loginTask.getLoginResult());
            updateLocid(id);

            // 用该成员的ID把SQLite中的数据取出，更新到服务器上
            List<BloodPressInfo> list = DataBaseManager.getInstance(this).getUnUploadBloodPressList(
                    member.loc_id);
            List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist = changUpList(list);

            // With no local rows the upload step is skipped and the download starts at once.
            if (mlist.size() > 0) {
                uploadList = new UploadBloodPressListTask(this, mlist);
                uploadList.setCallback(this);
                uploadList.setShowProgressDialog(false);
                uploadList.execute();
            }
            else {
                getDataByPhoneNumber(member);
            }

        }
        else if (task instanceof GetBloodPressTask) {

            // Downloaded rows are stored under the local loc_id, so local queries keep working by
            // loc_id.
            List<BloodPressInfo> list = getBloodPressTask.getBloodPressList();
            DataBaseManager.getInstance(this).addBloodPress(list, member.loc_id);
        }
        else if (task instanceof UploadBloodPressListTask) {
            // 然后删除该账号下所有的数据
            DataBaseManager.getInstance(this)
                    .deleteBloodPressByMember(member.loc_id);
            getDataByPhoneNumber(member);

        }
    }

    /**
     * Copies each local row field by field into the RPC type, keeping order; an empty input gives
     * an empty list.
     */
    private List<com.belvetia.bloodpressure.rpc.BloodPressInfo> changUpList(List<BloodPressInfo> list) {
        List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist = new ArrayList<com.belvetia.bloodpressure.rpc.BloodPressInfo>();
        for (int i = 0; i < list.size(); i++) {
            com.belvetia.bloodpressure.rpc.BloodPressInfo bp = new com.belvetia.bloodpressure.rpc.BloodPressInfo();
            bp.id = list.get(i).id;
            bp.high_press = list.get(i).high_press;
            bp.low_press = list.get(i).low_press;
            bp.heart_rate = list.get(i).heart_rate;
            bp.mood = list.get(i).mood;
            bp.remark = list.get(i).remark;
            bp.level = list.get(i).level;
            bp.memberId = list.get(i).memberId;
            bp.time_n = list.get(i).time_n;
            bp.device_no = list.get(i).device_no;
            bp.user_id = list.get(i).user_id;
            bp.type = list.get(i).type;
            bp.mc = list.get(i).mc;
            bp.device_model = list.get(i).device_model;
            bp.device_id = list.get(i).device_id;
            bp.remark_type = list.get(i).remark_type;
            bp.remark_b = list.get(i).remark_b;
            bp.voice_remark_time = list.get(i).voice_remark_time;
            bp.weight = list.get(i).weight;
            mlist.add(bp);
        }
        return mlist;
    }

    /**
     * Takes the server id returned by login, writes it into the member and into the first cached
     * entry with the same loc_id, then has GlobalValueManager store its user list.
     */
    public void updateLocid(int id) {
        member.id = id;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).loc_id == member.loc_id) {
                mList.get(i).id = id;
                break;
            }
        }
        GlobalValueManager.getInstance(this).setUserInfoList(this);
    }

    public void getDataByPhoneNumber(MembersInfo member) {
        // 更新SQLite
        minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(member.loc_id);
        getBloodPressTask = new GetBloodPressTask(this, minMaxs[0], minMaxs[1], member.id);
        getBloodPressTask.setCallback(this);
        getBloodPressTask.setShowProgressDialog(false);
        getBloodPressTask.execute();
    }

    /**
     * Matches the cached entry by loc_id, overwrites the id, profile fields and number, stores the
     * list, then logs in with the new number, which moves the chain on to the upload and download
     * steps.
     */
    public void changeUserInfo() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).loc_id == member.loc_id) {
                mList.get(i).id = member.id;
                mList.get(i).age = member.age;
                mList.get(i).height = member.height;
                mList.get(i).weight = member.weight;
                mList.get(i).his = member.his;
                mList.get(i).number = member.number;
                break;
            }
        }
        GlobalValueManager.getInstance(this).setUserInfoList(this);
        login(member.number);
    }

    // 维护完手机号信息之后登陆
    public void login(String phoneNumber) {
        // Logs in with the phone number alone: the password argument is empty, and type 7 matches
        // the code request in getCode.
        loginTask = new LoginTask(this, phoneNumber, "", 7);
        loginTask.setCallback(this);
        loginTask.setShowProgressDialog(true);
        loginTask.execute();
    }

    /**
     * Numeric profile fields go to the server as strings through String.valueOf, so an age of 65
     * is sent as "65".
     */
    public void setUserInfo() {
        // 注册成功之后同步用户信息
        UserInfo user = new UserInfo();
        user.setWeight(String.valueOf(member.weight));
        user.setHeight(String.valueOf(member.height));
        user.setAge(String.valueOf(member.age));
        user.setPhone_number(member.number);
        user.setHistory(String.valueOf(member.his));

        setUserInfoTask = new SetUserInfoTask(this, user);
        setUserInfoTask.setShowProgressDialog(false);
        setUserInfoTask.setCallback(this);
        setUserInfoTask.execute();
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // A timeout shows only a generic network toast; for the code task the countdown keeps
        // running and the button stays disabled until it ends.
        if (e instanceof TimeoutException) {
            Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
        }
        else {
            if (task instanceof GetPhoneCodeTask) {
                btn_getcode.setEnabled(true);
                btn_getcode.setText("获取验证码");
                // this.task is the countdown field, not the failed SessionTask passed in; setting
                // time to 0 as well makes a tick that was already posted restore the button.
                this.task.cancel();
                Toast.makeText(this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                time = 0;
            }
            else if (task instanceof RegisterByPhoneTask) {
                if (e instanceof InvalidIdentifyingCodeException) {
                    Toast.makeText(this, "验证码失效", Toast.LENGTH_SHORT).show();
                }
                else if (e instanceof DuplicateUsernameException) {
                    changeUserInfo();
                    finish();

                }
                else {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else if (task instanceof SetUserInfoTask) {
                Toast.makeText(this, "同步用户信息失败", Toast.LENGTH_SHORT).show();
            }
            else if (task instanceof UploadBloodPressListTask) {
                Toast.makeText(this, "同步用户数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
            else if (task instanceof GetBloodPressTask) {
                Toast.makeText(this, "下载数据失失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
