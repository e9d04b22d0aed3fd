/*
 * Keeps many app data lists in memory for the whole process and writes them back to storage. The
 * first getInstance call builds the single instance, and its constructor runs load. load reads
 * each list from PersistenceManager under its key, and uses an empty ArrayList where nothing comes
 * back. Callers edit the live list a getter returns, then call the matching setter with a Context,
 * which writes that whole list back under the same key. Chat messages are the exception: they are
 * stored under a key the caller supplies, loaded by getChatInfoList and written, trimmed to the
 * last 20, by setChatInfoList. Single string and boolean values go through PreferenceManager, with
 * "0" and false as defaults.
 */
package com.belvetia.bloodpressuretv.manager;

import android.content.Context;
import android.text.TextUtils;

import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.ChatInfo;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.Exchange;
import com.belvetia.bloodpressure.rpc.Fanxian;
import com.belvetia.bloodpressure.rpc.Feedback;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.Medicine;
import com.belvetia.bloodpressure.rpc.Medicine4;
import com.belvetia.bloodpressure.rpc.MedicineName;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.belvetia.bloodpressure.rpc.MedicineRemind;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalValueManager {
  // 微信 APPID
  public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // appid
  /**
   * These public keys can be used by callers outside this class. KEY_USER_INFO and
   * KEY_ACCOUNT_INFO are also the persistence keys of mUserInfoList and mUserAccountInfoList, read
   * in load and written by their setters.
   */
  public static final String KEY_USER_INFO = "key_user_info";
  public static final String KEY_STEP_COUNTER = "key_step_counter";
  public static final String KEY_IS_BIND_PHONE = "key_is_bind_phone";
  public static final String KEY_IS_BIND_QQ = "key_is_bind_qq";
  public static final String KEY_ROLE_ID = "key_role_id";
  public static final String KEY_ACCOUNT_INFO = "key_account_info";
  public static final String KEY_HEAD_PORTRAIT = "key_head_portrait";
  public static final String KEY_USER_ID = "key_user_id";
  /**
   * The stored key text is "key_online_user_id", not a friend-named string. Any code that looks
   * the value up by literal text must use that exact string.
   */
  public static final String KEY_FRIEND_USER_ID = "key_online_user_id";
  public static final String KEY_FRIEND_USER_NAME = "key_online_user_name";
  public static final String KEY_IS_LOGIN = "key_is_login";
  public static final String KEY_IS_NOT_FIRST_USE_APP_STRING =
      "key_is_not_first_use_app_string";
  public static final String KEY_IS_CLOSE_PUSH = "key_is_close_push";
  public static final String KEY_CITY_LOCATION="key_city_location";
  public static final String KEY_LL_LOCATION="key_ll_location";
  public static final String KEY_PROVINCE_LOCATION ="key_province_location";
  public static final String KEY_JIFEN = "key_jifen";
  public static final String KEY_ACCOUNT_MONEY = "key_account_money";
  public static final String KEY_ALIPAY = "key_alipay";
  public static final String KEY_TIME = "key_time";
  public static final String KEY_LAST_WEIGHT = "key_weight";
  /**
   * Each private key names exactly one cached list: load reads it and the matching setter writes
   * it. Changing a key string makes data saved under the old string unreachable, so load would
   * start that list empty.
   */
  private static final String KEY_BP_KNOWLEDGE_LIST = "key_bp_knowledge_list";
  private static final String KEY_HEALTH_RECIPES_LIST = "key_health_recipes_list";
  private static final String KEY_EXPERT_ADVICE_LIST = "key_expert_advice_list";
  private static final String KEY_ABOUT_VIDEO_LIST = "key_about_video_list";
  private static final String KEY_DAILY_SELF_MANAGE_HISTORY_LIST =
      "key_daily_self_manage_history_list";
  private static final String KEY_EXCHANGE_RECORD_LIST = "key_exchange_record_list";
  private static final String KEY_FANXIAN_LIST = "key_fanxian_list";
  private static final String KEY_FEEDBACK_LIST = "key_feedback_list";
  private static final String KEY_PRESCRIPTION_CASE = "key_prescription_case";
  private static final String KEY_LABORATORY_SHEET_CASE = "key_laboratory_sheet_case";
  private static final String KEY_OTHER_CASE = "key_other_case";
  private static final String KEY_HOME_HISTORY_BP_LIST = "key_home_history_bp_list";
  /**
   * Unlike the keys around it, this one is not final. Assigning it changes the key used by
   * setHealthReportList, and by load if the instance has not been built yet.
   */
  public static String KEY_HEALTH_REPORT_LIST = "key_health_report_list";
  private static final String KEY_MY_COLLECT = "key_my_collect";
  private static final String KEY_JIFEN_MALL_GOODS_LIST = "key_jifen_mall_goods_list";
  private static final String KEY_HEALTH_PLAN_LIST = "key_health_plan_list";
  private static final String KEY_MEMBERS_INFO = "key_members_info";
  private static final String KEY_ZUYU_LIST = "key_zuyu_list";
  private static final String KEY_VIDEO_LIST = "key_video_list";
  public static final String KEY_DAILY_SELF_MANAGE_TODAY =
      "key_daily_self_manage_today";
  private static final String KEY_CHATLIST_INFO = "key_chatlist_info";

  private static final String KEY_DRUG_REMIND = "key_drug_remind";
  private static final String KEY_MES_REMIND = "key_mes_remind";
  private static final String KEY_REMIND = "key_remind";
  private static final String KEY_DRUG_NAME = "key_drug_name";
  private static final String KEY_MEDICINE = "key_medicine";
  private static final String KEY_MYDRUG = "key_mydrug";
  public static final String KEY_COMMUNITY_PRAISE_COUNT = "key_community_praise_count";
  public static final String KEY_COMMUNITY_COMMENT_COUNT = "key_community_comment_count";
  public static final String KEY_IS_VERTICAL_DISPLAY = "key_is_vertical_display";

  public static final String KEY_PATIENT_DOCTOR_CHANGE_RELATION_FLAG =
      "key_patient_doctor_change_relation_flag";
  /**
   * Created lazily by getInstance and never reset, so every caller in the process shares the same
   * lists.
   */
  private static GlobalValueManager instance = null;

  private static final String KEY_AD_LIST = "key_ad_list";

  private static final String KEY_DRUG_COLLECTIONS = "key_drug_collections";

  /**
   * Private, so getInstance is the only way to build the instance. The Context is used only to
   * reach the storage managers during load; the instance does not keep it.
   */
  private GlobalValueManager(Context context) {
    load(context);
  }

  /**
   * Being synchronized, concurrent first calls still create one instance and load storage once.
   * After that the context argument is ignored, so later changes in storage made outside this
   * class are not re-read into the cached lists.
   */
  public static synchronized GlobalValueManager getInstance(
      Context context) {
    if (instance == null) {
      instance = new GlobalValueManager(context);
    }
    return instance;
  }

  /**
   * Each list field holds the live in-memory copy of one stored list. After load none of them is
   * null, because every read falls back to an empty ArrayList.
   */
  private List<CommonText> mAboutVideoList;
  private List<CommonText> mBpKnowledgeList;
  /**
   * Holds plain strings rather than model objects, under KEY_DAILY_SELF_MANAGE_HISTORY_LIST.
   */
  private List<String> mDailySelfManageHistoryList;
  private List<HealthReport> mHealthReportList;
  private List<Fanxian> mFanxianList;
  private List<BloodPressInfo> mHomeHistoryBpList;
  private List<CommonText> mCollectList;
  private List<GoodsInfo> mJiFenMallGoodsList;
  private List<HealthPlan> mHealthPlanList;
  private List<MembersInfo> mMembersInfoList;
  private List<Feedback> mFeedBackList;
  private List<CommonText> mAdList;

  private List<BingLi> mPrescriptionCaseList;
  private List<BingLi> mLaboratorySheetCaseList;
  private List<BingLi> mOtherCaseList;
  private List<CommonText> mVideoList;
  private List<CommonText> mZuyuList;

  //医嘱
  private List<MedicineRemind> mRemindList;
  private List<MedicineRemind> mMesRemindList;
  private List<MedicineRemind> mDrugRemindList;
  private List<MedicineName> mDrugNameList;
  private List<Medicine> mMedicineList;
  private List<Medicine4> mDrugCollectionList;
  private List<MedicineRecord> mMyDrugList;

  //聊天记录
  private List<ChatInfo> mChatInfoList;
  /**
   * Loaded under KEY_CHATLIST_INFO like the other lists. Per-conversation messages are kept
   * separately in mChatInfoList, which load never fills.
   */
  private List<ChatListInfo> myChatListInfo;

  private List<Exchange> mExchangeList;
  private List<MembersInfo> mUserInfoList;
  private List<CommonText> mHealthRecipesList;
  private List<CommonText> mExpertAdviceList;
  private List<UserAccountInfo> mUserAccountInfoList;

  /**
   * The casts below are unchecked because getObject's result is cast to a generic List. If the
   * stored object is not a List, the cast fails here. If it is a List of other elements, the
   * failure only appears later, when an element is read as the wrong type.
   */
  @SuppressWarnings("unchecked")

  private void load(Context context) {
    // 用户信息
    mUserInfoList = (List<MembersInfo>) PersistenceManager
        .getInstance(context).getObject(KEY_USER_INFO);

    // A null result means nothing usable came back for the key. Replacing it with an empty list is
    // what lets every getter return a non-null list on first run.
    if (mUserInfoList == null) {
      mUserInfoList = new ArrayList<MembersInfo>();
    }
    // 血压知识
    mBpKnowledgeList = (List<CommonText>) PersistenceManager
        .getInstance(context).getObject(KEY_BP_KNOWLEDGE_LIST);
    if (mBpKnowledgeList == null) {
      mBpKnowledgeList = new ArrayList<CommonText>();
    }

    // 健康食谱
    mHealthRecipesList = (List<CommonText>) PersistenceManager
        .getInstance(context).getObject(KEY_HEALTH_RECIPES_LIST);
    if (mHealthRecipesList == null) {
      mHealthRecipesList = new ArrayList<CommonText>();
    }

    // 专家建议
    mExpertAdviceList = (List<CommonText>) PersistenceManager
        .getInstance(context).getObject(KEY_EXPERT_ADVICE_LIST);
    if (mExpertAdviceList == null) {
      mExpertAdviceList = new ArrayList<CommonText>();
    }

    // 关于视频列表
    mAboutVideoList = (List<CommonText>) PersistenceManager.getInstance(
        context).getObject(KEY_ABOUT_VIDEO_LIST);
    if (mAboutVideoList == null) {
      mAboutVideoList = new ArrayList<CommonText>();
    }

    // 首页历史血压列表
    mHomeHistoryBpList = (List<BloodPressInfo>) PersistenceManager
        .getInstance(context).getObject(KEY_HOME_HISTORY_BP_LIST);
    if (mHomeHistoryBpList == null) {
      mHomeHistoryBpList = new ArrayList<BloodPressInfo>();
    }

    // 我的收藏
    mCollectList = (List<CommonText>) PersistenceManager.getInstance(
        context).getObject(KEY_MY_COLLECT);
    if (mCollectList == null) {
      mCollectList = new ArrayList<CommonText>();
    }
    //药品对照功能所需的变量
    mMedicineList = (List<Medicine>) PersistenceManager.getInstance(
            context).getObject(KEY_MEDICINE);
    if (mMedicineList == null) {
      mMedicineList = new ArrayList<Medicine>();
    }
    //我的药籍
    mMyDrugList = (List<MedicineRecord>) PersistenceManager.getInstance(
            context).getObject(KEY_MYDRUG);
    if (mMyDrugList == null) {
      mMyDrugList = new ArrayList<MedicineRecord>();
    }
    //药品提醒信息
    mDrugRemindList = (List<MedicineRemind>) PersistenceManager.getInstance(
            context).getObject(KEY_DRUG_REMIND);
    if (mDrugRemindList == null) {
      mDrugRemindList = new ArrayList<MedicineRemind>();
    }
    //药品提醒信息
    mMesRemindList = (List<MedicineRemind>) PersistenceManager.getInstance(
            context).getObject(KEY_MES_REMIND);
    if (mMesRemindList == null) {
      mMesRemindList = new ArrayList<MedicineRemind>();
    }
    //药品提醒信息
    mRemindList = (List<MedicineRemind>) PersistenceManager.getInstance(
            context).getObject(KEY_REMIND);
    if (mRemindList == null) {
      mRemindList = new ArrayList<MedicineRemind>();
    }
    //药品名称信息
    mDrugNameList = (List<MedicineName>) PersistenceManager.getInstance(
            context).getObject(KEY_DRUG_NAME);
    if (mDrugNameList == null) {
      mDrugNameList = new ArrayList<MedicineName>();
    }

    //积分商城的商品数据
    mJiFenMallGoodsList = (List<GoodsInfo>) PersistenceManager
        .getInstance(context).getObject(KEY_JIFEN_MALL_GOODS_LIST);
    if (mJiFenMallGoodsList == null) {
      mJiFenMallGoodsList = new ArrayList<GoodsInfo>();
    }

    //调理方案
    mHealthPlanList = (List<HealthPlan>) PersistenceManager
        .getInstance(context).getObject(KEY_HEALTH_PLAN_LIST);
    if (mHealthPlanList == null) {
      mHealthPlanList = new ArrayList<HealthPlan>();
    }

    // Prescription, laboratory sheet and other records share the BingLi type but are kept in three
    // separate lists under three keys. Saving one of them never touches the other two.
    mPrescriptionCaseList =
        (List<BingLi>) PersistenceManager.getInstance(
                context).getObject(KEY_PRESCRIPTION_CASE);
    if (mPrescriptionCaseList == null) {
      mPrescriptionCaseList = new ArrayList<BingLi>();
    }
    mLaboratorySheetCaseList =
        (List<BingLi>) PersistenceManager.getInstance(
                context).getObject(KEY_LABORATORY_SHEET_CASE);
    if (mLaboratorySheetCaseList == null) {
      mLaboratorySheetCaseList = new ArrayList<BingLi>();
    }
    mOtherCaseList =
        (List<BingLi>) PersistenceManager.getInstance(
                context).getObject(KEY_OTHER_CASE);
    if (mOtherCaseList == null) {
      mOtherCaseList = new ArrayList<BingLi>();
    }
    mVideoList =
        (List<CommonText>) PersistenceManager.getInstance(
                context).getObject(KEY_VIDEO_LIST);
    if (mVideoList == null) {
      mVideoList = new ArrayList<CommonText>();
    }
    mZuyuList =
        (List<CommonText>) PersistenceManager.getInstance(
                context).getObject(KEY_ZUYU_LIST);
    if (mZuyuList == null) {
      mZuyuList = new ArrayList<CommonText>();
    }
    //健康报告
    mHealthReportList =
        (List<HealthReport>) PersistenceManager.getInstance(
                context).getObject(KEY_HEALTH_REPORT_LIST);
    if (mHealthReportList == null) {
      mHealthReportList = new ArrayList<HealthReport>();
    }
    //每日自我管理历史
    mDailySelfManageHistoryList =
        (List<String>) PersistenceManager.getInstance(
                context).getObject(KEY_DAILY_SELF_MANAGE_HISTORY_LIST);
    if (mDailySelfManageHistoryList == null) {
      mDailySelfManageHistoryList = new ArrayList<String>();
    }
    //广告列表
    mAdList =
        (List<CommonText>) PersistenceManager.getInstance(
                context).getObject(KEY_AD_LIST);
    if (mAdList == null) {
      mAdList = new ArrayList<CommonText>();
    }
    //反馈列表
    mFeedBackList =
        (List<Feedback>) PersistenceManager.getInstance(
                context).getObject(KEY_FEEDBACK_LIST);
    if (mFeedBackList == null) {
      mFeedBackList = new ArrayList<Feedback>();
    }
    //收藏的药品
    mDrugCollectionList=(List<Medicine4>) PersistenceManager.getInstance(
        context).getObject(KEY_DRUG_COLLECTIONS);
    if (mDrugCollectionList==null){
      // The diamond form infers Medicine4 from the field type. This behaves the same as the
      // explicit ArrayList<Medicine4> written elsewhere.
      mDrugCollectionList=new ArrayList<>();
    }
    // This list is exposed through getFriendList and setFriendList, not through members-named
    // methods.
    mMembersInfoList = (List<MembersInfo>) PersistenceManager.getInstance(
        context).getObject(KEY_MEMBERS_INFO);
    if (mMembersInfoList == null) {
      mMembersInfoList = new ArrayList<MembersInfo>();
    }
    mUserAccountInfoList = (List<UserAccountInfo>) PersistenceManager.getInstance(
        context).getObject(KEY_ACCOUNT_INFO);
    if (mUserAccountInfoList == null) {
      mUserAccountInfoList = new ArrayList<UserAccountInfo>();
    }
    mExchangeList = (List<Exchange>) PersistenceManager.getInstance(
        context).getObject(KEY_EXCHANGE_RECORD_LIST);
    if (mExchangeList == null) {
      mExchangeList = new ArrayList<Exchange>();
    }
    mFanxianList = (List<Fanxian>) PersistenceManager.getInstance(
        context).getObject(KEY_FANXIAN_LIST);
    if (mFanxianList == null) {
      mFanxianList = new ArrayList<Fanxian>();
    }
    myChatListInfo = (List<ChatListInfo>) PersistenceManager.getInstance(
        context).getObject(KEY_CHATLIST_INFO);
    if (myChatListInfo == null) {
      myChatListInfo = new ArrayList<ChatListInfo>();
    }
  }

  /**
   * Returns the cached list itself, not a copy. Edits are seen at once by every other caller of
   * this getter, but they reach storage only when setAdList runs.
   */
  public List<CommonText> getAdList() {
    return mAdList;
  }

  /**
   * Takes no list argument. It saves whatever mAdList holds now, so the caller must first change
   * the list returned by getAdList in place.
   */
  public void setAdList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_AD_LIST,
        mAdList);
  }

  public List<BloodPressInfo> getHomeHistoryBpList() {
    return mHomeHistoryBpList;
  }

  public void setHomeHistoryBpList(Context context) {
    PersistenceManager.getInstance(context).putObject(
        KEY_HOME_HISTORY_BP_LIST, mHomeHistoryBpList);
  }

  /**
   * The list stored under KEY_MEMBERS_INFO, filled from storage in load.
   */
  public List<MembersInfo> getFriendList() {
    return mMembersInfoList;
  }

  public void setFriendList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_MEMBERS_INFO,
        mMembersInfoList);
  }

  public List<CommonText> getBpKnowledgeList() {
    return mBpKnowledgeList;
  }

  public void setBpKnowledgeList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_BP_KNOWLEDGE_LIST,
        mBpKnowledgeList);
  }

  public List<CommonText> getHealthRecipesList() {
    return mHealthRecipesList;
  }

  public void setHealthRecipesList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_HEALTH_RECIPES_LIST,
        mHealthRecipesList);
  }

  public List<CommonText> getExpertAdviceList() {
    return mExpertAdviceList;
  }

  public void setExpertAdviceList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_EXPERT_ADVICE_LIST,
        mExpertAdviceList);
  }

  public List<CommonText> getAboutVideoList() {
    return mAboutVideoList;
  }

  public void setAboutVideoList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_ABOUT_VIDEO_LIST,
        mAboutVideoList);
  }

  /**
   * Stored under KEY_USER_INFO. It is a different list from the one getFriendList returns, even
   * though both hold MembersInfo.
   */
  public List<MembersInfo> getUserInfoList() {
    return mUserInfoList;
  }

  public void setUserInfoList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_USER_INFO,
        mUserInfoList);
  }

  /**
   * Stored under KEY_ACCOUNT_INFO; edits are saved by setUserAccountInfoList.
   */
  public List<UserAccountInfo> getUserAccountInfoList() {
    return mUserAccountInfoList;
  }

  public void setUserAccountInfoList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_ACCOUNT_INFO,
            mUserAccountInfoList);
  }

  public List<HealthReport> getHealthReportList() {
    return mHealthReportList;
  }

  public void setHealthReportList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_HEALTH_REPORT_LIST,
        mHealthReportList);
  }

  /**
   * Reads and writes go through mExchangeList under KEY_EXCHANGE_RECORD_LIST, even though the
   * method names say record list.
   */
  public List<Exchange> getExchangeRecordList() {
    return mExchangeList;
  }

  public void setExchangeRecordList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_EXCHANGE_RECORD_LIST,
        mExchangeList);
  }

  public List<Fanxian> getFanxianList() {
    return mFanxianList;
  }

  public void setFanxianList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_FANXIAN_LIST,
        mFanxianList);
  }

  /**
   * Returns mCollectList, stored under KEY_MY_COLLECT. setMyCollect saves it.
   */
  public List<CommonText> getMyCollect() {
    return mCollectList;
  }

  public void setMyCollect(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_MY_COLLECT,
        mCollectList);
  }

  public List<GoodsInfo> getJiFenMallGoodsList() {
    return mJiFenMallGoodsList;
  }

  public void setJiFenMallGoodsList(Context context) {
    PersistenceManager.getInstance(context).putObject(
        KEY_JIFEN_MALL_GOODS_LIST, mJiFenMallGoodsList);
  }

  public List<HealthPlan> getHealthPlanList() {
    return mHealthPlanList;
  }

  public void setHealthPlanList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_HEALTH_PLAN_LIST,
        mHealthPlanList);
  }

  public List<CommonText> getZuyuList() {
    return mZuyuList;
  }

  public void setZuyuList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_ZUYU_LIST,
        mZuyuList);
  }

  public List<CommonText> getVideoList() {
    return mVideoList;
  }

  public void setVideoList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_VIDEO_LIST,
        mVideoList);
  }

  /**
   * A plain string list. Adding duplicates is not checked here; whatever the caller appends is
   * saved as is by the setter.
   */
  public List<String> getDailySelfManageHistoryList() {
    return mDailySelfManageHistoryList;
  }

  public void setDailySelfManageHistoryList(Context context) {
    PersistenceManager.getInstance(context).putObject(
        KEY_DAILY_SELF_MANAGE_HISTORY_LIST, mDailySelfManageHistoryList);
  }

  /**
   * Returns the list of chat list entries, not the messages of one chat.
   */
  public List<ChatListInfo> getMyChatListInfo() {
    return myChatListInfo;
  }

  public void setMyChatListInfo(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_CHATLIST_INFO,
        myChatListInfo);
  }

  /**
   * There are three MedicineRemind lists: this one, the mes list and the plain remind list. Each
   * has its own key, so saving one leaves the other two as they were stored.
   */
  public List<MedicineRemind> getDrugRemindList() {
    return mDrugRemindList;
  }

  public void setDrugRemindList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_DRUG_REMIND,
        mDrugRemindList);
  }

  public List<MedicineRemind> getMesRemindList() {
    return mMesRemindList;
  }
  public void setMesRemindList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_MES_REMIND,
        mMesRemindList);
  }

  public List<MedicineRemind> getRemindList() {
    return mRemindList;
  }
  public void setRemindList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_REMIND,
        mRemindList);
  }

  /**
   * Stored under KEY_DRUG_NAME and saved by setDrugNameList.
   */
  public List<MedicineName> getDrugNameList() {
    return mDrugNameList;
  }

  public void setDrugNameList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_DRUG_NAME,
        mDrugNameList);
  }

  /**
   * One of the three BingLi lists. Its setter writes only KEY_PRESCRIPTION_CASE.
   */
  public List<BingLi> getPrescriptionCaseList() {
    return mPrescriptionCaseList;
  }

  public void setPrescriptionCaseList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_PRESCRIPTION_CASE,
        mPrescriptionCaseList);
  }

  /**
   * Stored under KEY_FEEDBACK_LIST; edits are saved by setFeedBackList.
   */
  public List<Feedback> getFeedBackList() {
    return mFeedBackList;
  }

  public void setFeedBackList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_FEEDBACK_LIST,
        mFeedBackList);
  }

  public List<BingLi> getLaboratorySheetCaseList() {
    return mLaboratorySheetCaseList;
  }

  public void setLaboratorySheetCaseList(Context context) {
    PersistenceManager.getInstance(context).putObject(
        KEY_LABORATORY_SHEET_CASE, mLaboratorySheetCaseList);
  }

  public List<BingLi> getOtherCaseList() {
    return mOtherCaseList;
  }

  public void setOtherCaseList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_OTHER_CASE,
        mOtherCaseList);
  }

  /**
   * Unlike the other getters, this one re-reads storage on every call and replaces mChatInfoList
   * with the result. That list is what setChatInfoList later writes. So the expected order is get
   * with a key, change the returned list, then set with the same key. Calling set with another key
   * writes this conversation under that key.
   */
  public List<ChatInfo> getChatInfoList(Context context, String key) {
    mChatInfoList = (List<ChatInfo>) PersistenceManager
        .getInstance(context).getObject(key);
    if (mChatInfoList == null) {
      mChatInfoList = new ArrayList<ChatInfo>();
    }
    return mChatInfoList;
  }

  // 保存20条记录
  public void setChatInfoList(Context context, String key) {
    // Only lists longer than 20 are trimmed. A list of exactly 20 skips this branch and is written
    // unchanged.
    if (mChatInfoList.size() > 20) {
      List<ChatInfo> mList = new ArrayList<ChatInfo>();
      // mIndex is the position of the oldest message kept. For example, with 25 messages mIndex is
      // 5.
      int mIndex = mChatInfoList.size() - 20;
      // The loop walks backwards from the newest message. With 25 messages, i goes from 24 down to
      // 5, which copies 20 messages.
      for (int i = mChatInfoList.size() - 1; i >= 0; i--) {
        // Inserting at the front while walking backwards keeps the messages in their original
        // order. The result holds the old positions 5 to 24 in sequence.
        mList.add(0, mChatInfoList.get(i));
        // Stops once the oldest kept position has been copied, so earlier messages are dropped.
        if (i == mIndex) {
          break;
        }
      }
      // Only the stored copy is trimmed. mChatInfoList in memory still holds every message until
      // the next getChatInfoList reloads it from storage.
      PersistenceManager.getInstance(context).putObject(key, mList);
      // Returning here keeps the untrimmed list from also being written below.
      return;
    }
    PersistenceManager.getInstance(context).putObject(key, mChatInfoList);
  }
  /**
   * Stored under KEY_MEDICINE; saved by setMedicineList.
   */
  public List<Medicine> getMedicineList() {
    return mMedicineList;
  }

  public void setMedicineList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_MEDICINE,
            mMedicineList);
  }

  /**
   * A Medicine4 list under KEY_DRUG_COLLECTIONS, kept apart from mMedicineList.
   */
  public List<Medicine4> getDrugCollectionList() {
    return mDrugCollectionList;
  }

  public void setDrugCollectionList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_DRUG_COLLECTIONS,
            mDrugCollectionList);
  }

  /**
   * Stored under KEY_MYDRUG; saved by setmMyDrugList.
   */
  public List<MedicineRecord> getmMyDrugList() {
    return mMyDrugList;
  }

  public void setmMyDrugList(Context context) {
    PersistenceManager.getInstance(context).putObject(KEY_MYDRUG,
            mMyDrugList);
  }



  // 以下是保存最大编号
  public void setMaxRecord(Context context, String key, String maxRecord) {
    // Stored in PreferenceManager, not PersistenceManager. It shares a key space with setString,
    // so the same key used by both overwrites one value.
    PreferenceManager.getInstance(context).putString(key, maxRecord);
  }

  public String getMaxRecord(Context context, String key) {
    // Returns "0" when nothing is stored under the key. An empty string that was stored is
    // returned as is, unlike getString.
    return PreferenceManager.getInstance(context).getString(key, "0");
  }

  /**
   * Writes through the same PreferenceManager call as setMaxRecord; the only difference is the
   * name.
   */
  public void setString(Context context, String key, String content) {
    PreferenceManager.getInstance(context).putString(key, content);
  }

  /**
   * Always returns a non-empty string. It gives "0" both when the key is missing and when an empty
   * string was stored: a stored "" comes back as "0", while a stored "12" comes back as "12".
   */
  public String getString(Context context, String key) {
    String strTemp = PreferenceManager.getInstance(context).getString(key,
        "0");
    // Catches the empty value the "0" default cannot cover, because the default applies only to
    // missing keys.
    if (TextUtils.isEmpty(strTemp)) {
      strTemp = "0";
    }
    return strTemp;
  }

  /**
   * Saved with PreferenceManager.putBoolean under the key the caller passes, such as one of the
   * public KEY_IS_ constants.
   */
  public void setBoolean(Context context, String key, boolean bFlag) {
    PreferenceManager.getInstance(context).putBoolean(key, bFlag);
  }

  /**
   * Returns false for any key never written, so the flags read this way start out false.
   */
  public boolean getBoolean(Context context, String key) {
    return PreferenceManager.getInstance(context).getBoolean(key, false);
  }
}
