/*
 * Shows the current family member's health reports on a TV screen. A category list filters the
 * fetched reports by type into a grid, and picking a report hides the grid and loads its page into
 * an embedded WebView. Each onResume re-reads the stored member list and role id, refreshes the
 * role icon and runs OperateHealthReportTask; its onSuccess callback replaces allList and
 * re-filters it for the selected category. D-pad keys move focus between the two lists and scroll
 * the report page. onFail turns errors into toasts or into dialogs that open an account-editing
 * screen or close the page.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.adapter.HealthReportCateAdapter;
import com.belvetia.bloodpressuretv.adapter.HealthReportLvAdapter;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.OperateHealthReportTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.view.MemListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TException;

/**
 * 健康报告页面
 */
public class HealthReportActivity extends BaseActivity implements SessionTask.Callback {
    private MemListView reportCateLv;
    private GridView reportLv;
    private WebView wv_reportdetail;
    private HealthReportCateAdapter cateAdapter;
    private HealthReportLvAdapter adapter;
    /**
     * Holds the three category labels as raw-typed strings. Their order fixes the position numbers
     * that showReport maps to report types.
     */
    private List cates;
    /**
     * Every report from the last successful fetch. It stays empty until onSuccess fills it, so any
     * earlier filtering yields an empty grid.
     */
    private List<HealthReport> allList;
    /**
     * The subset of allList for the selected category. It is rebuilt as a new list on each
     * showReport call.
     */
    private List<HealthReport> curShowList;
    private LinearLayout ll_report_detail_url;
    private LinearLayout ll_reporturl;
    private WebSettings webSettings;
    private LinearLayout ll_report;
    private ImageView iv_account_report_icon;
    private ScrollView sv_wv_report;
    private OperateHealthReportTask operateHealthReportTask;
    private List<MembersInfo> mList;
    /**
     * The member whose loc_id matches role_id, as found by getLocMember.
     */
    private MembersInfo member;
    private String role_id;

    public HealthReportActivity() {
        super();
        cates = new ArrayList<>();   //健康报告分类列表
        mList = new ArrayList<>();   //家庭成员列表
        allList = new ArrayList<>(); //所有健康报告列表
        adapter = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The member list and role id are read before getLocMember, because it needs both. They
        // are also read before initView, because initRole picks the icon from role_id.
        mList = GlobalValueManager.getInstance(this).getUserInfoList();
        //获取当前用户
        role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
        member = getLocMember();
        setContentView(R.layout.activity_health_report);
        initView();
    }

    /**
     * 获取本地用户信息
     * @return
     */
    public MembersInfo getLocMember() {
        for (int i = 0; i < mList.size(); i++) {
            // Integer.valueOf parses role_id on every pass, so a null or non-numeric stored id
            // throws as soon as the list has an entry.
            if (mList.get(i).loc_id == Integer.valueOf(role_id)) {
                // Besides returning the match, this also stores it in the member field.
                member = mList.get(i);
                return member;
            }
        }
        // When no member matches, or the list is empty, a fresh MembersInfo is returned instead of
        // null, so callers always get an object.
        return new MembersInfo();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        ll_report = (LinearLayout)findViewById(R.id.ll_report);
        // The background is decoded through ImageUtil.readBitMap and wrapped in a BitmapDrawable,
        // not set from the resource id.
        ll_report.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this, R.drawable.gd_bk)));
        // fullScroll(View.FOCUS_UP),用于实现滚到底部和顶部
        sv_wv_report = (ScrollView)findViewById(R.id.sv_wv_report);
        ll_report_detail_url = (LinearLayout)findViewById(R.id.ll_report_detail_url);
        ll_reporturl = (LinearLayout)findViewById(R.id.ll_reporturl);

        iv_account_report_icon = (ImageView) findViewById(R.id.iv_account_report_icon);
        initRole();

        reportCateLv = (MemListView)findViewById(R.id.lv_reportcate);

        //重置分类列表
        cates.clear();
        //添加分类to健康报告分类列表
        cates.add("周报告");
        // The positions are 0 for weekly, 1 for monthly and 2 for sample reports. showReport maps
        // them to report types 1, 2 and 4.
        cates.add("月报告");
        cates.add("示例报告");
        //初始化适配器
        cateAdapter = new HealthReportCateAdapter(this, cates);
        //绑定适配器
        reportCateLv.setAdapter(cateAdapter);
        //设置列表的选中监听事件
        reportCateLv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Making the grid unfocusable keeps D-pad focus in the category list while the user
            // browses categories. onKeyDown makes it focusable again on a right press.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //取消报告列表的焦点
                reportLv.setFocusable(false);

                //根据选择的类别，显示其对应的类别报告
                showReport(position);
            }

            /**
             * 未选中任何项
             * @param arg0
             */
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Both listeners use reportLv and wv_reportdetail, which are assigned below. The callbacks
        // only run once the views are laid out and used, which is after initView has finished.
        reportLv = (GridView)findViewById(R.id.gv_reportlist);
        reportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the grid in favour of the detail container, then scrolls to the top so
                // each new report starts at its beginning.
                HealthReport hr = (HealthReport) parent.getItemAtPosition(position);
                reportLv.setVisibility(View.GONE);
                ll_report_detail_url.setVisibility(View.VISIBLE);
                sv_wv_report.fullScroll(ScrollView.FOCUS_UP);

                webSettings = wv_reportdetail.getSettings();
                //设置是否支持缩放 
                webSettings.setBuiltInZoomControls(true);
                //设置默认文字编码 
                webSettings.setDefaultTextEncodingName("UTF-8");
                //设置是否支持脚本 
                webSettings.setJavaScriptEnabled(true);

                // JavaScript and the app cache are switched on for every click, before the page
                // loads.
                webSettings.setAppCacheEnabled(true);

                //点击事件设置健康报告详情页
                if(!TextUtils.isEmpty(hr.getUrl())){
                    // Appends apptype=tv joined with &. An empty URL loads nothing, and the
                    // WebView keeps whatever page it showed before.
                    wv_reportdetail.loadUrl(hr.getUrl() + "&apptype=tv");
                }
                reportLv.setFocusable(false);
                // Focus moves to the detail container so the D-pad up and down handling in
                // onKeyDown can scroll the page.
                ll_report_detail_url.requestFocus();
            }
        });
        wv_reportdetail = (WebView)findViewById(R.id.wv_reportdetail);
        //默认的，显示健康报告列表，而不显示详情
        reportLv.setVisibility(View.VISIBLE);
        ll_report_detail_url.setVisibility(View.GONE);
    }

    /**
     * 根据当前用户loc_id修改icon
     */
    public void initRole(){
        // Role ids "0" to "8" each pick one icon. Any other value, null included, leaves the
        // current icon in place.
        if("1".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.grandpa_round_icon);
        }else if("2".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.grandma_round_icon);
        }else if("3".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.grandfather_round_icon);
        }else if("4".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.grandmother_round_icon);
        }else if("5".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.father_round_icon);
        }else if("6".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.mother_round_icon);
        }else if("7".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.son_round_icon);
        }else if("8".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.daughter_round_icon);
        }else if("0".equals(role_id)){
            iv_account_report_icon.setImageResource(R.drawable.locaccount_icon);
        }
    }

    /**
     * 根据选择的类别，显示其对应的类别健康报告
     * @param position 位置
     */
    private void showReport(int position) {
        // Picking a category always returns from the detail view to the grid.
        reportLv.setVisibility(View.VISIBLE);
        ll_report_detail_url.setVisibility(View.GONE);
        curShowList = new ArrayList<>();
        curShowList.clear();
        // Any other position gives an empty grid. This includes -1, which getSelectedItemPosition
        // returns when nothing is selected. For example, position 1 keeps only the reports with
        // getType() == 2.
        if(position == 0){
            //1为周报,表选中第一项
            for(int i = 0; i < allList.size(); i++){
                if(allList.get(i).getType() == 1){
                    curShowList.add(allList.get(i));
                }
            }
        }else if(position == 1){
            //2为月报,表选中第二项
            for(int i = 0; i < allList.size(); i++){
                if(allList.get(i).getType() == 2){
                    curShowList.add(allList.get(i));
                }
            }
        }else if(position == 2){
            //4为示例报告,表选中第三项
            for(int i = 0; i < allList.size(); i++){
                if(allList.get(i).getType() == 4){
                    curShowList.add(allList.get(i));
                }
            }        }
        //初始化适配器
        adapter = new HealthReportLvAdapter(this, curShowList);
        //绑定适配器
        reportLv.setAdapter(adapter);
    }

    /**
     * 由于不同的角色下看到的健康报告都不同所以当onResume时更新健康报告。
     */
    protected void onResume() {
        super.onResume();
        mList = GlobalValueManager.getInstance(this).getUserInfoList();
        //获取当前用户
        role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
        member = getLocMember();
        //初始化角色图标
        initRole();

        // The list is fetched again on each resume, with operation code 4 and no extra argument.
        // The progress dialog is shown while it runs, and onSuccess or onFail gets the result.
        operateHealthReportTask = new OperateHealthReportTask(this, 4, null);
        operateHealthReportTask.setCallback(this);
        operateHealthReportTask.setShowProgressDialog(true);
        operateHealthReportTask.execute();
    }

    /**
     * 按下按键
     * @param keyCode 按键代码
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
                // 上
                if(ll_report.findFocus() != null){
                    if(ll_report.findFocus().getId() == R.id.ll_reporturl){
                        sv_wv_report.scrollBy(0, -20);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 下
                if(ll_report.findFocus() != null){
                    if(ll_report.findFocus().getId() == R.id.ll_reporturl){
                        sv_wv_report.scrollBy(0, 20);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 右
                if(ll_report.findFocus() == reportCateLv){
                    //聚焦报告列表
                    reportLv.setFocusable(true);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回图标点击
     * @param view ...
     */
    public void finish(View view){
        // Closes the page; the View parameter gives this the signature of a click handler.
        finish();
    }

    public void isUserLoginDialog(){
        // Choice 1 opens account editing. Any other choice closes the report page as well as the
        // dialog.
        final UserDialog loginDialog = new UserDialog(this, "如需使用该功能,请先添加账户");
        loginDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener(){
            public void sendMsg(int msg) {
                if(msg == 1){
                    loginDialog.dismiss();
                    to_EditUser();
                }else{
                    loginDialog.dismiss();
                    finish();
                }
            }
        });
        loginDialog.show();
    }

    /**
     * 跳转到编辑账户页面
     */
    public void to_EditUser() {
        Intent intent = new Intent(HealthReportActivity.this,AccountEditActivity.class);
        startActivity(intent);
    }

    public void isUserPhoneFillDialog(){
        // Choice 1 opens phone-number editing for the current member. Any other choice closes the
        // report page.
        final UserDialog phoneDialog = new UserDialog(this, "如需使用该功能,请先添加手机号");
        phoneDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener(){
            public void sendMsg(int msg) {
                if(msg==1){
                    phoneDialog.dismiss();
                    to_EditUserPhone();
                }else{
                    phoneDialog.dismiss();
                    finish();
                }
            }
        });
        phoneDialog.show();
    }

    /**
     * 跳转到编辑用户手机号页面
     */
    public void to_EditUserPhone() {
        Intent intent = new Intent(HealthReportActivity.this,AccountEdittelActivity.class);
        // The matched member goes in under the key "userInfo" so the edit screen knows whose
        // number to set.
        intent.putExtra("userInfo", member);
        startActivity(intent);
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof OperateHealthReportTask) {
            // The list is read from the stored task field rather than the callback's task
            // argument. A null list leaves the current reports and grid unchanged.
            List<HealthReport> list = operateHealthReportTask.getHealthReportList();
            if (list != null) {
                //清空所有健康报告列表并更新
                allList.clear();
                allList.addAll(list);

                //报告列表选中项置为当前列表选中项
                showReport(reportCateLv.getSelectedItemPosition());
                //设置当前用户的健康报告列表
                GlobalValueManager.getInstance(this).setHealthReportList(this);
                if (adapter == null) {
                    adapter = new HealthReportLvAdapter(this, list);
                    reportLv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Timeouts, Thrift's own errors and AException get a toast whatever the task. The rpc
        // exceptions are TExceptions too, but also TBase, so the session and login cases below
        // are still reached; they are handled only for OperateHealthReportTask.
        if (e instanceof TimeoutException) {
            // A timeout gets a fixed network-problem toast.
            Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
        } else if (e instanceof TException && !(e instanceof org.apache.thrift.TBase)) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof OperateHealthReportTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                // 数据同步之后，用户未添加
                if (member != null && member.loc_id != 0 && member.number == null) {
                    isUserPhoneFillDialog();
                }else {
                    isUserLoginDialog();
                }
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
