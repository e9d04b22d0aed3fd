// The app's RPC package com.belvetia.bloodpressure.rpc, written from its callers (the first commit
// has the callers only). The build generates the Java with
//   thrift --gen java:generated_annotations=suppress
// The app talks binary protocol over a plain socket, multiplexed by service name (task/SessionTask).
// No field is optional: the app fills BloodPressInfo through its public fields, which sets no isset
// bits, and the binary protocol then still sends every field of default requiredness.
// Times are in seconds since the epoch, as everywhere in the app.

namespace java com.belvetia.bloodpressure.rpc

enum tType {
    tips = 1
}

// Only read back from the local database (DataBaseManager); no service sends messages, so the
// values are unknown and findByValue answers null.
enum MessageType {
}

struct BloodPressInfo {
    1: i32 id,
    2: string high_press,
    3: string low_press,
    4: string heart_rate,
    5: string mood,
    6: string remark,
    7: i8 level,
    8: i32 memberId,
    9: i64 time_n,
    10: string device_no,
    11: i32 user_id,
    12: i8 type,
    13: string mc,
    14: string device_model,
    15: i32 device_id,
    16: i8 remark_type,
    17: binary remark_b,
    18: i32 voice_remark_time,
    19: string weight
}

// A banner (type says what it links to) or a health tip.
struct CommonText {
    1: string title,
    2: string content,
    3: i64 time,
    4: list<string> img_url,
    5: string type
}

struct GoodsInfo {
    1: i32 goods_id,
    2: string goods_name,
    3: string goods_summary,
    4: string price,
    5: string small_image,
    6: string details_url
}

// type 1 weekly, 2 monthly, 4 sample report; url is a page that already carries a query string.
struct HealthReport {
    1: i32 type,
    2: string url,
    3: i64 time_begin,
    4: i64 time_end
}

struct UserInfo {
    1: string phone_number,
    2: string age,
    3: string height,
    4: string weight,
    5: string history
}

struct Weight {
    1: i32 id,
    2: double weight,
    3: i64 time,
    4: string beizhu,
    5: i32 user_id
}

struct Step {
    1: i32 id,
    2: i32 count,
    3: i64 time,
    4: string beizhu,
    5: i32 user_id
}

struct Message {
    1: i32 messageId,
    2: MessageType cate,
    3: string title,
    4: string summary,
    5: i64 time_n,
    6: string content,
    7: string image_small,
    8: string image_big,
    9: string url,
    10: i32 question_id
}

struct BingLi {
    1: i32 id,
    2: i32 tflag,
    3: i64 time,
    4: string remark,
    5: string url,
    6: i8 type,
    7: list<string> img_url
}

// Kept only as list element types of the app's caches (manager/GlobalValueManager).
struct ChatInfo {}
struct ChatListInfo {}
struct Exchange {}
struct Fanxian {}
struct Feedback {}
struct HealthPlan {}
struct Medicine {}
struct Medicine4 {}
struct MedicineName {}
struct MedicineRecord {}
struct MedicineRemind {}
struct UserAccountInfo {}

exception AException {
    1: string message
}

exception SessionExpiredException {
    1: string message
}

exception UserNotLoginException {
    1: string message
}

exception DuplicateUsernameException {
    1: string message
}

exception WrongUsernameOrPasswordException {
    1: string message
}

exception InvalidIdentifyingCodeException {
    1: string message
}

service BloodPressService {
    // A new session, not logged in.
    string getSession() throws (1: AException ae),

    // The user id as a decimal string. password is AES(session) keyed by the username and the MD5
    // hex of the password (util/AESUtil.encryptHex, as task/LoginTask builds it).
    string login(1: string session, 2: string username, 3: string password, 4: i32 type)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl,
                4: DuplicateUsernameException dup, 5: WrongUsernameOrPasswordException wup),

    void logout(1: string session)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    // Sends an SMS code to the number.
    void getIdentifyingCode(1: string session, 2: string phoneNumber, 3: i32 type)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl,
                4: DuplicateUsernameException dup, 5: WrongUsernameOrPasswordException wup),

    // password is AES(MD5 hex of the password) keyed by the number and the session. A registered
    // number is logged in on this session.
    void registByPhoneNumber(1: string session, 2: string phoneNumber, 3: string password,
                             4: string identifyingCode, 5: string inviteCode)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl,
                4: DuplicateUsernameException dup, 5: WrongUsernameOrPasswordException wup,
                6: InvalidIdentifyingCodeException iic),

    // The profile of the logged-in user.
    void setUserInfo(1: string session, 2: UserInfo userInfo)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    // Stores one reading of the logged-in user and answers its server id.
    i32 uploadBloodPress(1: string session, 2: BloodPressInfo bloodPress)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    void uploadBloodPressList(1: string session, 2: list<BloodPressInfo> bloodPressList)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    // The readings of the logged-in user whose ids lie outside [minId, maxId], the range the
    // client already holds ({0, 0}: none).
    list<BloodPressInfo> getBloodPress(1: string session, 2: i32 minId, 3: i32 maxId, 4: i32 userId)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    void deleteBloodPress(1: string session, 2: list<i32> ids)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    list<CommonText> getBanner(1: string session)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    // Pages count from 1.
    list<CommonText> getHealthKnowledge(1: string session, 2: tType type, 3: i32 page)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl,
                4: DuplicateUsernameException dup, 5: WrongUsernameOrPasswordException wup),

    list<GoodsInfo> getGoodsList(1: string session, 2: i32 page)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl),

    // type 4 lists the health reports of the logged-in user (report is then unused).
    list<HealthReport> operateHealthReport(1: string session, 2: i8 type, 3: HealthReport report)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl)
}

service OtherService {
    // The content items named by the keys of params (the logo image URL among them).
    map<string, string> getContent(1: string session, 2: map<string, string> params)
        throws (1: AException ae, 2: SessionExpiredException se, 3: UserNotLoginException unl)
}
