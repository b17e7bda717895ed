/*
 * Maps one row of the user_info table to a user account through ORMLite annotations, and exposes
 * it through the AccountInfo interface plus plain getters and setters. ORMLite reads and writes
 * the annotated fields directly, keyed by userId, while password carries no annotation and so
 * lives only in memory and in Java serialization. Most setters only assign, but setBalance rounds
 * and reformats the number, setMobileHasPwd parses text into an int flag, and the two
 * payment-state setters also write the value into shared preferences. toString and toFormatString
 * render fields as text, and getDiff lists which of a chosen set of fields differ between two
 * instances.
 */
package com.norveza.database.model;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.StringUtils2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.controller.account.user.AccountInfo;
import com.norveza.database.dao.EmptyDao;

import java.io.Serializable;

/**
 * The table name comes from TABLE_NAME, so code that builds queries from the constant stays in
 * step with this annotation. Serializable writes every non-static field that is not transient, and
 * none here is marked transient, so password and token are part of the serialized form.
 */
@DatabaseTable(tableName = DbUserInfo.TABLE_NAME)
public class DbUserInfo extends EmptyDao implements AccountInfo, Serializable {
    /**
     * Java serialization compares this number when reading a stream back; keeping it fixed lets
     * streams written before a field was added still load, and changing it makes older streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = -407985623965411217L;

    /**
     * 表的名字
     */
    public static final String TABLE_NAME = "user_info";

    /**
     * ORMLite takes defaultValue as a string, so the -1 used for superMonthlyPrompt is written
     * here in text form; it matches STATE_SHOW_PROMPT_EMPTY, the Java initializer of that field.
     */
    public static final String DB_DEFAULT_C_VALUE = "-1";

    /**
     * 用户账号
     */
    public static final String COLUMN_USER_ID = "user_id";

    /**
     * Each COLUMN_ string is the name stored in the database, so editing one points its field at a
     * different column in tables that already exist. Several fields below use a literal column
     * name instead of a constant, and where both exist they must be changed together.
     */
    public static final String COLUMN_TOKEN = "token";

    /**
     * Stored as an int, not a boolean; this class only stores, compares and prints it and gives
     * the number no meaning of its own.
     */
    public static final String COLUMN_IS_CURRENT_USER = "is_current_user";

    /**
     * The loginState field starts at INT_DEFAULT (-100), so a newly built object matches neither
     * LOGINSTATE_UNLOGIN (0) nor LOGINSTATE_LOGINED (1) until setLoginState runs or ORMLite loads
     * a row.
     */
    public static final String COLUMN_LOGIN_STATE = "login_state";

    /**
     * Same string as the literal columnName on the role field, so this constant and that
     * annotation name one and the same column.
     */
    public static final String COLUMN_LIVE_ROLE = "role";

    /**
     * Equal to the literal column name on the matching third-party key field below, and the
     * constant on the next line matches that field's name column; renaming either side alone
     * splits them.
     */
    public static final String COLUMN_THIRD_TAOBAO_KEY = "taobao_key";

    public static final String COLUMN_THIRD_TAOBAO_NAME = "taobao_name";

    /**
     * @see #mMobileHasPwd
     */
    public static final String COLUMN_MOBILE_HAS_PWD = "mobileHasPwd";

    /**
     * One message column covers both the head and the nickname audit, while the two status columns
     * that follow are kept per item.
     */
    public static final String COLUMN_HEAD_NICKNAME_AUDIT_MSG = "C_HEAD_NICKNAME_AUDIT_MSG";

    public static final String COLUMN_HEAD_AUDIT_STATUS = "C_HEAD_AUDIT_STATUS";

    public static final String COLUMN_NICKNAME_AUDIT_STATUS = "C_NICKNAME_AUDIT_STATUS";

    public static final String COLUMN_AUDIT_NICKNAME = "C_AUDIT_NICKNAME";

    public static final String COLUMN_AUDIT_HEAD = "C_AUDIT_HEAD";

    public static final String COLUMN_IS_REMIND = "C_IS_REMIND";

    public static final String COLUMN_IS_SUPPER_REMIND = "C_IS_SUPPER_REMIND";

    /**
     * The stored name is kept exactly as written; it backs the long autoChargeTime field, and any
     * change here needs the existing column renamed to keep old values.
     */
    public static final String COLUMN_AUTO_CHARGE_TIME = "L_AUTO_CHARGE_TIM";

    public static final String COLUMN_AUTO_RENEW_MSG = "C_AUTO_RENEW_MSG";

    public static final String COLUMN_AUTO_RENEW_TAG = "C_AUTO_RENEW_TAG";

    /**
     * Backs an int field that starts at INT_DEFAULT, as does the auto-renew type column below, so
     * -100 means no value has been set yet.
     */
    public static final String COLUMN_AUTO_RENEW_SWITCH = "N_AUTO_RENEW_SWITCH";

    public static final String COLUMN_AUTO_RENEW_TYPE = "N_AUTO_RENEW_TYPE";

    public static final String COLUMN_MONTHLY_MSG = "C_MONTHLY_MSG";

    public static final String COLUMN_SUPPER_MONTHLY_MSG = "C_SUPPER_MONTHLY_MSG";

    /**
     * Super monthly state and end time live in their own columns beside the common monthly ones,
     * so the two memberships are stored and read independently.
     */
    public static final String COLUMN_SUPPER_MONTHLY_PAYMENT_STATE = "C_SUPPER_MONTHLY_PAYMENT_STATE";

    public static final String COLUMN_SUPPER_MONTHLY_PAYMENT_ENDTIME = "N_SUPPER_MONTHLY_PAYMENT_ENDTIME";

    public static final String COLUMN_MONTHLY_TICKET_NUM = "C_MONTHLY_TICKET_NUM";

    public static final String COLUMN_EXTRA_DISCOUNT = "C_EXTRA_DISCOUNT";

    /**
     * The new-monthly constants back fields that are declared at the end of the class, after the
     * methods; ORMLite finds annotated fields wherever they sit in the body.
     */
    public static final String COLUMN_COMMON_MONTHLY_PRIORITY = "N_COMMON_MONTHLY_PRIORITY";

    public static final String COLUMN_NEW_MONTHLY_PRIORITY = "N_NEW_MONTHLY_PRIORITY";

    public static final String COLUMN_NEW_MONTHLY_PAYMENT_STATE = "C_NEW_MONTHLY_PAYMENT_STATE";

    public static final String COLUMN_NEW_MONTHLY_PAYMENT_ENDTIME = "N_NEW_MONTHLY_PAYMENT_ENDTIME";

    public static final String COLUMN_BEAN_TOTAL = "C_BEAN_TOTAL";

    /**
     * Backs the boolean monthlyPaymentExpireShow, which starts false; it is the only boolean
     * column in this table.
     */
    public static final String COLUMN_MONTHLY_PAT_EXPIRE_SHOW = "monthly_pay_expire_show";

    /**
     * The stored spelling differs from the constant that follows; the string, not the identifier,
     * is what the table uses, so neither string may be aligned with the other without migrating
     * the column.
     */
    public static final String COLUMN_SUPPER_MONTHLY_EXPIRE_PROMPT = "N_SUPER_MONTHLY_EXPIRE_PROMPT";

    public static final String COLUMN_SUPPER_MONTHLY_PRIORITY = "N_SUPPER_MONTHLY_PRIORITY";

    public static final String COLUMN_IS_NEW_MONTHLY_REMIND = "C_IS_NEW_MONTHLY_REMIND";

    public static final String COLUMN_NEW_MONTHLY_MSG = "C_NEW_MONTHLY_MSG";

    /**
     * Backs superMonthlyPrompt, whose annotation also sets DB_DEFAULT_C_VALUE as the column
     * default.
     */
    public static final String COLUMN_SUPER_USER_PROMPT = "N_SUPER_USER_PROMPT";

    /**
     * The coupon and voucher count columns from here on back int fields that all start at
     * INT_DEFAULT, so -100 tells an unset count apart from a real zero.
     */
    public static final String COLUMN_USER_FULL_COUPON_NUM = "N_USER_FULL_COUPON_NUM";

    public static final String COLUMN_USER_CHAPTER_COUPON_NUM = "N_USER_CHAPTER_COUPON_NUM";

    public static final String COLUMN_USER_TICKET_UNUSED_NUM = "N_USER_TICKET_UNUSED_NUM";

    public static final String COLUMN_USER_SIGN_UNUSED_NUM = "N_USER_SIGN_UNUSED_NUM";

    public static final String COLUMN_USER_FULLBUY_USED_NUM = "N_USER_FULLBUY_USED_NUM";

    public static final String COLUMN_USER_FULLBUY_TOTAL_UNUSED_NUM = "N_USER_FULLBUY_TOTAL_UNUSED_NUM";

    /**
     * Expiry here is stored in an int field, unlike the monthly end times, which are long; values
     * must fit the int range.
     */
    public static final String COLUMN_USER_FULLBUY_EXPRIED_TIME = "N_USER_FULLBUY_EXPRIED_TIME";

    public static final String COLUMN_USER_CHAPTER_BUY_USED_NUM = "N_USER_CHAPTER_BUY_USED_NUM";

    public static final String COLUMN_USER_CHAPTER_BUY_TOTAL_UNUSED_NUM = "N_USER_CHAPTER_BUY_TOTAL_UNUSED_NUM";

    /**
     * The stored string differs from the constant name; keep it as written, since existing tables
     * hold their data under exactly this name.
     */
    public static final String COLUMN_USER_CHAPTER_BUY_EXPRIED_TIME = "N_USER_CHAPTE_RBUY_EXPRIED_TIME";

    public static final String COLUMN_USER_BUY_RECORD_NUM = "N_USER_BUY_RECORD_NUM";

    public static final String COLUMN_USER_COMMON_HIGH = "N_USER_COMMON_HIGH";

    public static final String COLUMN_USER_HIGH_REMAIN = "N_USER_COMMON_HIGH_REMAIN";

    public static final String COLUMN_USER_TIP_SHOW_RED = "N_USER_TIP_SHOW_RED";

    /**
     * Despite the N_ prefix, the four tip columns here back fields of mixed types: message,
     * msgType and msgId are Strings, showRed is an int.
     */
    public static final String COLUMN_USER_TIP_MESSAGE = "N_USER_TIP_MESSAGE";

    public static final String COLUMN_USER_TIP_MSG_TYPE = "N_USER_TIP_MSG_TYPE";

    /**
     * The msgId annotation gives this column a default of "0" in the table definition.
     */
    public static final String COLUMN_USER_TIP_MSG_ID = "N_USER_TIP_MSG_ID";

    /** 未设置时的默认值 */
    public static final int INT_DEFAULT = -100;

    public static final int INIT_ZERO = 0;

    public static final int SWITCH_OPEN = 1;

    /**
     * authorState starts at 2, the same value as ACCOUNT_TYPE_GENERAL, so a new object counts as a
     * general account until set otherwise.
     */
    public static final int ACCOUNT_TYPE_AUTHOR = 1;

    public static final int ACCOUNT_TYPE_GENERAL = 2;

    public static final int MONTHLY_MEMBER_HIGH = 1;

    /**
     * 登录状态，未登录
     */
    public static final int LOGINSTATE_UNLOGIN = 0;

    /**
     * 登录状态，已经成功登录
     */
    public static final int LOGINSTATE_LOGINED = 1;

    /**
     * gender is stored as a String, so checking it against these int codes needs one side
     * converted first, for example "1" against GENDER_MALE.
     */
    public static final int GENDER_MALE = 1;

    public static final int GENDER_FEMALE = 2;

    /**
     * Prompt states for the int prompt fields; STATE_SHOW_PROMPT_EMPTY (-1) is the initial value
     * and column default of superMonthlyPrompt, so it marks a value never received.
     */
    public static final int STATE_UN_SHOW_PROMPT = 0;

    public static final int STATE_SHOW_PROMPT = 1;

    public static final int STATE_SHOW_PROMPT_EMPTY = -1;

    public static final int MONTHLYSTATE_UPDATE = 1;

    public static final int MONTHLYSTATE_RIGHT = 2;

    /**
     * userState starts at INT_DEFAULT, not USERSTATE_UNCHECK, so 0 is only seen after a setter or
     * a loaded row supplies it.
     */
    public static final int USERSTATE_UNCHECK = 0;

    /**
     * 用户状态，已通过验证
     */
    public static final int USERSTATE_PASSED = 1;

    /**
     * The safety levels run backwards: HIGH is 1 and LOW is 3, so a smaller number means a higher
     * level.
     */
    public static final int USERSAFELEVEL_LOW = 3;

    public static final int USERSAFELEVEL_COMMON = 2;

    public static final int USERSAFELEVEL_HIGH = 1;

    /**
     * Payment-state strings for monthlyPaymentState; isCommonMonthlyUser counts only
     * MONTHLY_PAYMENT ("2") as a member, so "1", "3", null or any other text all give false.
     */
    public static final String MONTHLY_PAYMENT = "2";

    public static final String MONTHLY_PAYMENT_NO = "1";

    /**
     * MONTHLY_PAYMENT_AUTO_CONTINUE shares the value "1" with MONTHLY_PAYMENT_NO, but they belong
     * to different fields (monthlyPaymentAutoContinue and monthlyPaymentState), so a value should
     * be checked against the constants of its own field.
     */
    public static final String MONTHLY_PAYMENT_AUTO_CONTINUE = "1";

    public static final String MONTHLY_PAYMENT_NOT_AUTO_CONTINUE = "0";

    public static final String MONTHLY_PAYMENT_EXPIRE = "3";

    /**
     * Values for the remind string fields isRemind and isSupperRemind, which are Strings, so they
     * are compared as text.
     */
    public static final String MONTHLY_DEADLINE_NO_REMIND = "0";

    public static final String MONTHLY_DEADLINE_REMIND = "1";

    /**
     * 待审核
     */
    public static final String AUDIT_STATE_REVIEWING = "0";

    /**
     * 被采纳
     */
    public static final String AUDIT_STATE_PASS = "1";

    /**
     * 已过时
     */
    public static final String AUDIT_STATE_TIME_OUT = "4";

    /**
     * 未被采纳
     */
    public static final String AUDIT_STATE_UN_PASS = "2";

    /**
     * 审核出错
     */
    public static final String AUDIT_STATE_ERROR = "3";

    /**
     * 登录检测请求结果，会员用户，登录成功允许登录。
     */
    public static final int TYPE_CHECKRESULT_MEMBERUSER_PASSED = 200;

    /**
     * 登录检测请求结果，游客用户，登录成功允许登录。
     */
    public static final int TYPE_CHECKRESULT_GUESTERUSER_PASSED = 201;

    /**
     * 登录检测请求结果，新用户，登录成功允许登录。
     */
    public static final int TYPE_CHECKRESULT_USER_PASSED_NEWUSER = 202;

    /**
     * 登录检测请求结果，登录失败需要进行重试
     */
    public static final int TYPE_CHECKRESULT_FAIL_RECHECK = 203;

    /**
     * 登录检测请求结果，登录失败
     */
    public static final int TYPE_CHECKRESULT_FAIL = 204;

    /**
     * 用户帐号。
     */
    @DatabaseField(columnName = COLUMN_USER_ID, id = true)
    private String userId;

    /**
     * 登录标记
     */
    @DatabaseField(columnName = COLUMN_TOKEN)
    private String token;

    /**
     * 是否当前用户
     */
    @DatabaseField(columnName = COLUMN_IS_CURRENT_USER)
    private int isCurrentUser;

    /**
     * 用户当前的操作状态，离线，上线
     */
    @DatabaseField(columnName = COLUMN_LOGIN_STATE)
    private int loginState = INT_DEFAULT;

    /**
     * 会话
     */
    @DatabaseField(columnName = "session")
    private String session;

    /**
     * 密码
     */
    private String password;

    /**
     * 昵称
     */
    @DatabaseField(columnName = "nike_name")
    private String nickName;

    /**
     * 性别，1-男，2-女
     */
    @DatabaseField(columnName = "gender")
    private String gender;

    /**
     * 用户更倾向阅读的用户群
     */
    @DatabaseField(columnName = "preferenceGender")
    private int preferenceGender;

    /**
     * 余额
     */
    @DatabaseField(columnName = "balance")
    private String balance;

    /**
     * 手机号码
     */
    @DatabaseField(columnName = "mobile")
    private String mobile;

    /**
     * 用户邮箱
     */
    @DatabaseField(columnName = "email")
    private String email;

    /**
     * 登录时间
     */
    @DatabaseField(columnName = "login_time")
    private long loginTime;

    /**
     * 账号类型，{@link #ACCOUNT_TYPE_AUTHOR} 或 {@link #ACCOUNT_TYPE_GENERAL}
     */
    @DatabaseField(columnName = "N_ACCOUNT_TYPE")
    private int authorState = 2;

    /**
     * 角色
     */
    @DatabaseField(columnName = "role")
    private int role = INT_DEFAULT;

    /**
     * 新浪微博
     */
    @DatabaseField(columnName = "sina_key")
    private String sinaKey;

    @DatabaseField(columnName = "sina_name")
    private String sinaName;

    /**
     * 微信
     */
    @DatabaseField(columnName = "wechat_key")
    private String wechatKey;

    /**
     * Name paired with wechatKey; like the other name fields, it is compared by getDiff and
     * printed by toFormatString.
     */
    @DatabaseField(columnName = "wechat_name")
    private String wechatName;

    /**
     * qq
     */
    @DatabaseField(columnName = "qq_key")
    private String qqKey;

    /**
     * Name paired with qqKey, stored under a literal column name with no constant.
     */
    @DatabaseField(columnName = "qq_name")
    private String qqName;

    /**
     * 阿里支付宝
     */
    @DatabaseField(columnName = "alipay_key")
    private String alipayKey;

    /**
     * Name paired with alipayKey, stored under a literal column name with no constant.
     */
    @DatabaseField(columnName = "alipay_name")
    private String alipayName;

    /**
     * 淘宝
     */
    @DatabaseField(columnName = "taobao_key")
    private String taobaoKey;

    /**
     * Name paired with taobaoKey; its literal matches COLUMN_THIRD_TAOBAO_NAME.
     */
    @DatabaseField(columnName = "taobao_name")
    private String taobaoName;

    /**
     * 生日
     */
    @DatabaseField(columnName = "birthday")
    private String birthday;

    /**
     * 头像
     */
    @DatabaseField(columnName = "head")
    private String head;

    /**
     * 用户状态
     */
    @DatabaseField(columnName = "user_state")
    private int userState = INT_DEFAULT;

    /**
     * 手机号是否已设置密码，1为已设置
     */
    @DatabaseField(columnName = "mobileHasPwd")
    private int mMobileHasPwd;

    /**
     * 包月状态
     */
    @DatabaseField(columnName = "monthly_payment_state")
    private String monthlyPaymentState;

    /**
     * 看小说包月用户状态
     */
    @DatabaseField(columnName = COLUMN_SUPPER_MONTHLY_PAYMENT_STATE)
    private String superMonthlyPaymentState;

    /**
     * 看小说包月优先级
     */
    @DatabaseField(columnName = COLUMN_SUPPER_MONTHLY_PRIORITY)
    private int supperMonthlyPriority;

    /**
     * 用户会员是否到期提醒 0不提醒 ,1提醒
     */
    @DatabaseField(columnName = COLUMN_IS_REMIND)
    private String isRemind;

    /**
     * 用户看小说会员是否到期提醒 0不提醒 ,1提醒
     */
    @DatabaseField(columnName = COLUMN_IS_SUPPER_REMIND)
    private String isSupperRemind;

    /**
     * 是否自动续费,0不自动续费，1自动续费
     */
    @DatabaseField(columnName = "monthly_payment_auto_continue")
    private String monthlyPaymentAutoContinue;

    /**
     * 会员的到期时间
     */
    @DatabaseField(columnName = "monthly_payment_endtime")
    private long monthlyPaymentEndTime;

    /**
     * 看小说会员的到期时间
     */
    @DatabaseField(columnName = COLUMN_SUPPER_MONTHLY_PAYMENT_ENDTIME)
    private long supperMonthlyPaymentEndTime;

    /**
     * 豆券数量
     */
    @DatabaseField(columnName = "dou_ticket_num")
    private String douTicketNum;

    /**
     * 普通会员多免提示信息
     */
    @DatabaseField(columnName = "C_MONTHLY_MSG")
    private String monthlyMsg;

    /**
     * 小说会员多免提示信息
     */
    @DatabaseField(columnName = "C_SUPPER_MONTHLY_MSG")
    private String supperMonthlyMsg;

    /**
     * 自动续费提示信息
     */
    @DatabaseField(columnName = COLUMN_AUTO_RENEW_MSG)
    private String autoRenewMsg;

    /**
     * 自动续费标签
     */
    @DatabaseField(columnName = COLUMN_AUTO_RENEW_TAG)
    private String autoRenewTag;

    /**
     * 自动续费开关
     */
    @DatabaseField(columnName = COLUMN_AUTO_RENEW_SWITCH)
    private int autoRenewSwitch = INT_DEFAULT;

    /**
     * 自动续费方式
     */
    @DatabaseField(columnName = COLUMN_AUTO_RENEW_TYPE)
    private int autoRenewType = INT_DEFAULT;

    /**
     * 自动充值时间
     */
    @DatabaseField(columnName = COLUMN_AUTO_CHARGE_TIME)
    private long autoChargeTime;

    /**
     * 额外多免折扣
     */
    @DatabaseField(columnName = COLUMN_EXTRA_DISCOUNT)
    private String extraDiscount;

    /**
     * 头像审核状态
     */
    @DatabaseField(columnName = COLUMN_HEAD_AUDIT_STATUS)
    private String headAuditStatus;

    /**
     * 昵称审核状态
     */
    @DatabaseField(columnName = COLUMN_NICKNAME_AUDIT_STATUS)
    private String nicknameAuditStatus;

    /**
     * 头像与昵称审核信息
     */
    @DatabaseField(columnName = COLUMN_HEAD_NICKNAME_AUDIT_MSG)
    private String headNicknameAuditMsg;

    /**
     * 审核昵称
     */
    @DatabaseField(columnName = COLUMN_AUDIT_NICKNAME)
    private String auditNickname;

    /**
     * 审核头像
     */
    @DatabaseField(columnName = COLUMN_AUDIT_HEAD)
    private String auditHead;

    /**
     * 会员过期是否显示
     */
    @DatabaseField(columnName = COLUMN_MONTHLY_PAT_EXPIRE_SHOW)
    private boolean monthlyPaymentExpireShow = false;

    /**
     * 会员不是激活状态是否有新的看小说包的优惠券
     */
    @DatabaseField(columnName = COLUMN_SUPPER_MONTHLY_EXPIRE_PROMPT)
    private int superMonthlyExpirePrompt;

    /**
     * 普通会员多免优先级
     */
    @DatabaseField(columnName = COLUMN_COMMON_MONTHLY_PRIORITY)
    private int commonMonthlyPriority;

    /**
     * Both the column default and the Java initializer give -1, which lies outside
     * STATE_UN_SHOW_PROMPT (0) and STATE_SHOW_PROMPT (1), so an untouched value can be told apart
     * from an explicit decision either way.
     */
    @DatabaseField(columnName = COLUMN_SUPER_USER_PROMPT, defaultValue = DB_DEFAULT_C_VALUE)
    private int superMonthlyPrompt = STATE_SHOW_PROMPT_EMPTY;

    /**
     * 看小说书券总数量，包括看小说优惠券和看小说代金券
     */
    @DatabaseField(columnName = COLUMN_BEAN_TOTAL)
    private String beanTotal;

    /**
     * 优惠全场券
     */
    @DatabaseField(columnName = COLUMN_USER_FULL_COUPON_NUM)
    private int fullCouponNum = INT_DEFAULT;

    /**
     * 按章优惠券
     */
    @DatabaseField(columnName = COLUMN_USER_CHAPTER_COUPON_NUM)
    private int chapterCouponNum = INT_DEFAULT;

    /**
     * 签约作者返还的书券
     */
    @DatabaseField(columnName = COLUMN_USER_TICKET_UNUSED_NUM)
    private int ticketUnUsedNum = INT_DEFAULT;

    /**
     * 签到获得的书券
     */
    @DatabaseField(columnName = COLUMN_USER_SIGN_UNUSED_NUM)
    private int signUnUsedNum = INT_DEFAULT;

    /**
     * 全场劵已经使用书券数量。
     */
    @DatabaseField(columnName = COLUMN_USER_FULLBUY_USED_NUM)
    private int fullBuyUsedNum = INT_DEFAULT;

    /**
     * 全场劵未使用书券数量。
     */
    @DatabaseField(columnName = COLUMN_USER_FULLBUY_TOTAL_UNUSED_NUM)
    private int fullBuyTotalUnUsedNum = INT_DEFAULT;

    /**
     * 全场劵书券过期时间。
     */
    @DatabaseField(columnName = COLUMN_USER_FULLBUY_EXPRIED_TIME)
    private int fullBuyExpiredTime = INT_DEFAULT;

    /**
     * 按照章购买已经使用书券数量。
     */
    @DatabaseField(columnName = COLUMN_USER_CHAPTER_BUY_USED_NUM)
    private int chapterBuyUsedNum = INT_DEFAULT;

    /**
     * 按照章购买未使用书券数量。
     */
    @DatabaseField(columnName = COLUMN_USER_CHAPTER_BUY_TOTAL_UNUSED_NUM)
    private int chapterBuyTotalUnUsedNum = INT_DEFAULT;

    /**
     * 按照章购买过期时间。
     */
    @DatabaseField(columnName = COLUMN_USER_CHAPTER_BUY_EXPRIED_TIME)
    private int chapterBuyExpiredTime = INT_DEFAULT;

    /**
     * 购买记录数量
     */
    @DatabaseField(columnName = COLUMN_USER_BUY_RECORD_NUM)
    private int buyRecordNum = INT_DEFAULT;

    /**
     * The capitalised field is reached only through getCommonHighly and setCommonHighly; the
     * setter assigns it without this. because its parameter, commonHighly, differs in case and
     * does not shadow it.
     */
    @DatabaseField(columnName = COLUMN_USER_COMMON_HIGH)
    private int CommonHighly = INT_DEFAULT;

    /**
     * 高级会员剩余天数
     */
    @DatabaseField(columnName = COLUMN_USER_HIGH_REMAIN)
    private int hightlyRemainDay = INT_DEFAULT;

    /**
     * 是否显示红点
     */
    @DatabaseField(columnName = COLUMN_USER_TIP_SHOW_RED)
    private int showRed = INT_DEFAULT;

    /**
     * Tab消息 的type
     */
    @DatabaseField(columnName = COLUMN_USER_TIP_MSG_TYPE)
    private String msgType;

    /**
     * Tab消息 的ID
     */
    @DatabaseField(columnName = COLUMN_USER_TIP_MSG_ID, defaultValue = "0")
    private String msgId;

    /**
     * Tab消息 的内容
     */
    @DatabaseField(columnName = COLUMN_USER_TIP_MESSAGE)
    private String message;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * showRed starts at INT_DEFAULT, so callers reading it before any value arrives get -100
     * rather than 0.
     */
    public int getShowRed() {
        return showRed;
    }

    public void setShowRed(int showRed) {
        this.showRed = showRed;
    }

    public int getCommonHighly() {
        return CommonHighly;
    }

    /**
     * Returns -100 (INT_DEFAULT) while no remaining-day count has been stored.
     */
    public int getHightlyRemainDay() {
        return hightlyRemainDay;
    }

    public void setHightlyRemainDay(int hightlyRemainDay) {
        this.hightlyRemainDay = hightlyRemainDay;
    }

    public void setCommonHighly(int commonHighly) {
        CommonHighly = commonHighly;
    }

    public int getTicketUnUsedNum() {
        return ticketUnUsedNum;
    }

    public void setTicketUnUsedNum(int ticketUnUsedNum) {
        this.ticketUnUsedNum = ticketUnUsedNum;
    }

    public int getSignUnUsedNum() {
        return signUnUsedNum;
    }

    public void setSignUnUsedNum(int signUnUsedNum) {
        this.signUnUsedNum = signUnUsedNum;
    }

    public int getFullBuyUsedNum() {
        return fullBuyUsedNum;
    }

    public void setFullBuyUsedNum(int fullBuyUsedNum) {
        this.fullBuyUsedNum = fullBuyUsedNum;
    }

    /**
     * Expiry values here are int, so they are read and written as int through this getter and its
     * setter.
     */
    public int getFullBuyExpiredTime() {
        return fullBuyExpiredTime;
    }

    public void setFullBuyExpiredTime(int fullBuyExpiredTime) {
        this.fullBuyExpiredTime = fullBuyExpiredTime;
    }

    public int getChapterBuyUsedNum() {
        return chapterBuyUsedNum;
    }

    public void setChapterBuyUsedNum(int chapterBuyUsedNum) {
        this.chapterBuyUsedNum = chapterBuyUsedNum;
    }

    public int getChapterBuyExpiredTime() {
        return chapterBuyExpiredTime;
    }

    public void setChapterBuyExpiredTime(int chapterBuyExpiredTime) {
        this.chapterBuyExpiredTime = chapterBuyExpiredTime;
    }

    public int getBuyRecordNum() {
        return buyRecordNum;
    }

    public void setBuyRecordNum(int buyRecordNum) {
        this.buyRecordNum = buyRecordNum;
    }

    /**
     * Returns the N_ACCOUNT_TYPE column value; a new object returns 2 (ACCOUNT_TYPE_GENERAL) until
     * setAuthorState or a loaded row changes it.
     */
    public int getAuthorState() {
        return authorState;
    }

    public void setAuthorState(int authorState) {
        this.authorState = authorState;
    }

    /**
     * Part of AccountInfo; returns the primary key, which is null on an object built in code until
     * setUserId runs.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Passes the stored token through StringUtils2.safeString instead of returning it directly;
     * toString, toFormatString and getDiff read the raw field, so their output can differ from
     * this getter.
     */
    public String getToken() {
        return StringUtils2.safeString(token);
    }

    /**
     * Returns the raw int flag; the class itself treats no particular value as meaning current.
     */
    public int getIsCurrentUser() {
        return isCurrentUser;
    }

    @Override
    public String getSession() {
        return session;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public int getPreferenceGender() {
        return preferenceGender;
    }

    /**
     * Returns the text stored by setBalance, already rounded and reformatted when the input parsed
     * as a number, or the input unchanged when it did not.
     */
    public String getBalance() {
        return balance;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Returns role, which starts at INT_DEFAULT (-100) and is stored in the "role" column.
     */
    public int getRole() {
        return role;
    }

    @Override
    public String getSinaKey() {
        return sinaKey;
    }

    public String getSinaName() {
        return sinaName;
    }

    /**
     * AccountInfo getter; a new object returns INT_DEFAULT (-100) until a state is set.
     */
    @Override
    public int getUserState() {
        return userState;
    }

    /**
     * Returns -100 for a new object; only after setLoginState or a load does it carry
     * LOGINSTATE_UNLOGIN or LOGINSTATE_LOGINED.
     */
    public int getLoginState() {
        return loginState;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the value as given, null included; only getToken adjusts it on the way out.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setIsCurrentUser(int isCurrentUser) {
        this.isCurrentUser = isCurrentUser;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPreferenceGender(int preferenceGender) {
        this.preferenceGender = preferenceGender;
    }

    public int getFullBuyTotalUnUsedNum() {
        return fullBuyTotalUnUsedNum;
    }

    public void setFullBuyTotalUnUsedNum(int fullBuyTotalUnUsedNum) {
        this.fullBuyTotalUnUsedNum = fullBuyTotalUnUsedNum;
    }

    public int getChapterBuyTotalUnUsedNum() {
        return chapterBuyTotalUnUsedNum;
    }

    public void setChapterBuyTotalUnUsedNum(int chapterBuyNum) {
        this.chapterBuyTotalUnUsedNum = chapterBuyNum;
    }

    /**
     * Rounds the parsed value to one decimal and drops a zero fraction before storing the text.
     * Examples: "12.345" becomes 123.45 after times ten, rounds to 123, then 12.3, stored as
     * "12.3"; "5.0" gives 5.0, whose int part 5 differs by 0, so "5" is stored; "-2.25" gives
     * -22.5, and Math.round rounds half up to -22, so "-2.2".
     */
    public void setBalance(String balance) {
        try {
            // Math.round on a float returns an int, so dividing by 10f brings the value back to a
            // float with at most one decimal place of the rounded result.
            float balanceF = Math.round(Float.parseFloat(balance) * 10) / 10f;
            balance = String.valueOf(balanceF);
            // The cast drops the fraction toward zero, so for 12.3 it gives 12 and for -2.2 it
            // gives -2, which the next check compares against.
            int balanceI = (int)balanceF;
            // The small tolerance treats float results such as 5.0 as whole numbers so they print
            // without ".0"; any real tenth, at least 0.1 away, keeps its decimal.
            if (Math.abs(balanceF - balanceI) < 0.00001) {
                balance = String.valueOf(balanceI);
            }
        } catch (Exception e) {
            // On unparsable text, for example "abc" (NumberFormatException) or null
            // (NullPointerException from Float.parseFloat), the stack trace is printed and the
            // input string is kept as it came in.
            e.printStackTrace();
        }
        // Runs on both paths, so the field always receives either the reformatted text or the
        // untouched input.
        this.balance = balance;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSinaKey(String sinaKey) {
        this.sinaKey = sinaKey;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Masks four characters only when mobile is non-empty and longer than 7; "12345678901" becomes
     * "123****8901", "12345678" becomes "123****8", and a 7-character, empty or null value is
     * returned as is.
     */
    public String getMobileShow() {
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
            StringBuilder sb = new StringBuilder(mobile);
            // Replaces the characters at indexes 3 to 6 (end index 7 is exclusive) with exactly
            // four asterisks, so the length stays the same.
            sb.replace(3, 7, "****");
            return sb.toString();
        } else {
            return mobile;
        }
    }

    /**
     * Returns email unchanged, unlike getMobileShow, which masks part of the number.
     */
    public String getEmailShow() {
        return email;

    }

    /**
     * password has no DatabaseField, so it is never written to or read from the table; after a
     * load it stays null until set in code.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Prefers mobile whenever it is non-empty; otherwise returns email, which may itself be null
     * or empty, so callers still need their own empty check.
     */
    public String getLoginAccount() {
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        } else {
            return email;
        }
    }

    @Override
    public String getWechatKey() {
        return wechatKey;
    }

    public void setWechatKey(String wechatKey) {
        this.wechatKey = wechatKey;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    @Override
    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    @Override
    public String getAlipayKey() {
        return alipayKey;
    }

    public void setAlipayKey(String alipayKey) {
        this.alipayKey = alipayKey;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    @Override
    public String getTaobaoKey() {
        return taobaoKey;
    }

    public void setTaobaoKey(String taobaoKey) {
        this.taobaoKey = taobaoKey;
    }

    public String getTaobaoName() {
        return taobaoName;
    }

    public void setTaobaoName(String taobaoName) {
        this.taobaoName = taobaoName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMonthlyPaymentState() {
        return monthlyPaymentState;
    }

    /**
     * Besides setting the field, this writes the same value to the
     * "com.norveza.controller_preferences" preferences under "norveza_check_monthly", on every call.
     * ORMLite fills fields directly when loading a row, so a loaded object does not refresh that
     * preference.
     */
    public void setMonthlyPaymentState(String monthlyPaymentState) {
        // The field is assigned before the preference write, so if that write throws, the object
        // already holds the new state.
        this.monthlyPaymentState = monthlyPaymentState;
        SharedPrefsUtils.putString("com.norveza.controller_preferences", "norveza_check_monthly",
                monthlyPaymentState);
    }

    /**
     * TextUtils.equals is null-safe, so a null state simply gives false rather than an exception.
     */
    public boolean isCommonMonthlyUser() {
        return TextUtils.equals(monthlyPaymentState, DbUserInfo.MONTHLY_PAYMENT);
    }

    /**
     * Returns the same field as getSupperMonthlyPaymentState below; either getter can be used.
     */
    public String getSuperMonthlyPaymentState() {
        return superMonthlyPaymentState;
    }

    public int getCommonMonthlyPriority() {
        return commonMonthlyPriority;
    }

    public void setCommonMonthlyPriority(int commonMonthlyPriority) {
        this.commonMonthlyPriority = commonMonthlyPriority;
    }

    /**
     * Priority of the super monthly membership, stored beside commonMonthlyPriority and
     * newMonthlyPriority; this class does not compare the three itself.
     */
    public int getSupperMonthlyPriority() {
        return supperMonthlyPriority;
    }

    public void setSupperMonthlyPriority(int supperMonthlyPriority) {
        this.supperMonthlyPriority = supperMonthlyPriority;
    }

    /**
     * Same field as getSuperMonthlyPaymentState; both read superMonthlyPaymentState.
     */
    public String getSupperMonthlyPaymentState() {
        return superMonthlyPaymentState;
    }

    /**
     * Mirrors the value to the preferences under "norveza_check_super_monthly", on the same terms as
     * setMonthlyPaymentState.
     */
    public void setSuperMonthlyPaymentState(String superMonthlyPaymentState) {
        // As in setMonthlyPaymentState, the field is set first, then the preference is written on
        // every call, even when the value has not changed.
        this.superMonthlyPaymentState = superMonthlyPaymentState;
        SharedPrefsUtils.putString("com.norveza.controller_preferences", "norveza_check_super_monthly",
                superMonthlyPaymentState);
    }

    /**
     * End times here are long fields, while the coupon expiry times above are int.
     */
    public long getMonthlyPaymentEndTime() {
        return monthlyPaymentEndTime;
    }

    public void setMonthlyPaymentEndTime(long monthlyPaymentEndTime) {
        this.monthlyPaymentEndTime = monthlyPaymentEndTime;
    }

    public long getSupperMonthlyPaymentEndTime() {
        return supperMonthlyPaymentEndTime;
    }

    public void setSupperMonthlyPaymentEndTime(long supperMonthlyPaymentEndTime) {
        this.supperMonthlyPaymentEndTime = supperMonthlyPaymentEndTime;
    }

    public String getMonthlyPaymentAutoContinue() {
        return monthlyPaymentAutoContinue;
    }

    public void setMonthlyPaymentAutoContinue(String monthlyPaymentAutoContinue) {
        this.monthlyPaymentAutoContinue = monthlyPaymentAutoContinue;
    }

    public String getDouTicketNum() {
        return douTicketNum;
    }

    public void setDouTicketNum(String douTicketNum) {
        this.douTicketNum = douTicketNum;
    }

    public String getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public String getIsSupperRemind() {
        return isSupperRemind;
    }

    public void setIsSupperRemind(String isSupperRemind) {
        this.isSupperRemind = isSupperRemind;
    }

    public String getMonthlyMsg() {
        return monthlyMsg;
    }

    public void setMonthlyMsg(String monthlyMsg) {
        this.monthlyMsg = monthlyMsg;
    }

    public String getSupperMonthlyMsg() {
        return supperMonthlyMsg;
    }

    public void setSupperMonthlyMsg(String supperMonthlyMsg) {
        this.supperMonthlyMsg = supperMonthlyMsg;
    }

    public String getAutoRenewMsg() {
        return autoRenewMsg;
    }

    public void setAutoRenewMsg(String autoRenewMsg) {
        this.autoRenewMsg = autoRenewMsg;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public String getHeadNicknameAuditMsg() {
        return this.headNicknameAuditMsg;
    }

    public void setHeadNicknameAuditMsg(String headNicknameAuditMsg) {
        this.headNicknameAuditMsg = headNicknameAuditMsg;
    }

    public void setAutoRenewSwitch(int autoRenewSwitch) {
        this.autoRenewSwitch = autoRenewSwitch;
    }

    public int getAutoRenewSwitch() {
        return this.autoRenewSwitch;
    }

    public void setAutoRenewType(int autoRenewType) {
        this.autoRenewType = autoRenewType;
    }

    public int getAutoRenewType() {
        return this.autoRenewType;
    }

    public void setAutoRenewTag(String autoRenewTag) {
        this.autoRenewTag = autoRenewTag;
    }

    public String getAutoRenewTag() {
        return this.autoRenewTag;
    }

    public void setAutoChargeTime(long autoChargeTime) {
        this.autoChargeTime = autoChargeTime;
    }

    public long getAutoChargeTime() {
        return this.autoChargeTime;
    }

    public String getHeadAuditStatus() {
        return headAuditStatus;
    }

    public void setHeadAuditStatus(String s) {
        headAuditStatus = s;
    }

    public String getNicknameAuditStatus() {
        return nicknameAuditStatus;
    }

    public void setNicknameAuditStatus(String s) {
        nicknameAuditStatus = s;
    }

    public String getAuditNickname() {
        return auditNickname;
    }

    public void setAuditNickname(String auditNickname) {
        this.auditNickname = auditNickname;
    }

    public String getAuditHead() {
        return auditHead;
    }

    public void setAuditHead(String auditHead) {
        this.auditHead = auditHead;
    }

    /**
     * False for a new object, from the field initializer; it is also printed by toFormatString.
     */
    public boolean isMonthlyPaymentExpireShow() {
        return monthlyPaymentExpireShow;
    }

    public void setMonthlyPaymentExpireShow(boolean monthlyPaymentExpireShow) {
        this.monthlyPaymentExpireShow = monthlyPaymentExpireShow;
    }

    public int getSuperMonthlyExpirePrompt() {
        return superMonthlyExpirePrompt;
    }

    public void setSuperMonthlyExpirePrompt(int superMonthlyExpirePrompt) {
        this.superMonthlyExpirePrompt = superMonthlyExpirePrompt;
    }

    public int getSuperMonthlyPrompt() {
        return superMonthlyPrompt;
    }

    public void setSuperMonthlyPrompt(int superMonthlyPrompt) {
        this.superMonthlyPrompt = superMonthlyPrompt;
    }

    public String getBeanTotal() {
        return beanTotal;
    }

    public void setBeanTotal(String beanTotal) {
        this.beanTotal = beanTotal;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public void setFullCouponNum(int fullCouponNum) {
        this.fullCouponNum = fullCouponNum;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public void setChapterCouponNum(int chapterCouponNum) {
        this.chapterCouponNum = chapterCouponNum;
    }

    /**
     * Returns the raw stored int, letting callers tell an unparsed -100 (INT_DEFAULT) apart from
     * 0, which isMobileHasPwd reports the same way as false.
     */
    public int getOriMobileHasPwdField() {
        return this.mMobileHasPwd;
    }

    /**
     * Only the exact value 1 counts as true; 0, -100 or any other number gives false.
     */
    public boolean isMobileHasPwd() {
        return this.mMobileHasPwd == 1;
    }

    /**
     * Takes text rather than an int and converts it here, so callers can hand over the value as
     * they received it.
     */
    public void setMobileHasPwd(String strMobileHasPwd) {
        // Starts from INT_DEFAULT so that a failed parse leaves -100, not 0, in the field.
        int iMobileHasPwd = INT_DEFAULT;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty, spaced or non-numeric
            // text such as " 1", and each of those lands in the empty catch, keeping -100.
            iMobileHasPwd = Integer.valueOf(strMobileHasPwd);
        } catch (NumberFormatException e) {
        }
        // Assigned on both paths, so every call overwrites the previous value, with -100 whenever
        // the text did not parse.
        this.mMobileHasPwd = iMobileHasPwd;
    }

    /**
     * Prints only userId and the raw token field, for example "userId=42, token= abc"; the other
     * fields appear in toFormatString.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("userId=").append(userId).append(", token= ").append(token);
        return builder.toString();
    }

    /**
     * Builds a multi-line text, one line per group of fields (core, login, business, third-party,
     * profile, audit), reading raw fields rather than getters, so token appears exactly as stored.
     */
    public String toFormatString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("\n\n用户:").append(userId).append(", token:").append(token).append(", isCurrentUser:")
                .append(isCurrentUser).append("\n核心属性__  login state:").append(loginState).append("  nickname:")
                .append(nickName).append("\n登录属性:__  userstate:").append(userState).append("  session:")
                .append(session).append("  logintime:").append(loginTime).append("\n业务属性:__  balance:")
                .append(balance).append("  douKeyNum:").append(douTicketNum).append(" MonPayState:")
                .append(monthlyPaymentState).append(" MonPayEndTime:").append(monthlyPaymentEndTime)
                .append(" monthlyPaymentExpireShow:").append(monthlyPaymentExpireShow).append(" MonPayAutoContinue:")
                .append(monthlyPaymentAutoContinue).append("superMonthlyExpirePrompt=").append(
                        superMonthlyExpirePrompt).append("\n三方属性:__  taobaoKey:").append(taobaoKey).append("  TBName:")
                .append(taobaoName).append("  AliKey:").append(alipayKey).append("  AliName:").append(alipayName)
                .append(" QQKey:").append(qqKey).append(" QQName:").append(qqName).append("  SinaKey:")
                .append(sinaKey).append("  SinaName:").append(sinaName).append(" WXKey:").append(wechatKey)
                .append("  WXName:").append(wechatName).append("\n墨页属性__ mobile:").append(mobile).append("  Email:")
                .append(email).append("  birthday:").append(birthday).append("  gender:").append(gender).append(
                        " preferenceGender:").append(preferenceGender).append("  head:").append(head)
                .append("  role:").append(role).append("\n审核属性__ audit_name:").append(auditNickname).append(
                        " auditHead:").append(auditHead).append(" accountType:").append(authorState).append(
                        "  isRemind:").append(isRemind).append(" supperMonPayState:").append(superMonthlyPaymentState)
                .append(" supperMonPayEndTime:").append(supperMonthlyPaymentEndTime).append("  isSupperRemind:")
                .append(isSupperRemind).append(" supperMonthlyMsg = ").append(supperMonthlyMsg).append(
                        " autoRenewSwitch=").append(autoRenewSwitch).append(" autoRenewType=").append(autoRenewType)
                .append(" autoRenewTag=").append(autoRenewTag);
        return builder.toString();
    }

    /**
     * Compares this object with info field by field and appends "  name:mine--theirs" for each
     * difference, for example userId "a" against "b" gives "  userid:a--b"; info must not be null,
     * since its fields are read directly.
     */
    public String getDiff(DbUserInfo info) {
        StringBuilder sb = new StringBuilder();
        // String fields are compared with TextUtils.equals, so two nulls count as equal while null
        // against "" counts as a difference.
        if (!TextUtils.equals(userId, info.userId)) {
            sb.append("  userid:" + userId + "--" + info.userId);
        }

        if (!TextUtils.equals(token, info.token)) {
            sb.append("  token:" + token + "--" + info.token);
        }

        // Numeric fields are compared with !=; from userState onward several labels are written
        // without a colon, so userState 1 against 0 appears as "  userState1--0".
        if (isCurrentUser != info.isCurrentUser) {
            sb.append("  isCurrentUser:" + isCurrentUser + "--" + info.isCurrentUser);
        }

        if (!TextUtils.equals(session, info.session)) {
            sb.append("  session:" + session + "--" + info.session);
        }

        // password is compared even though it is not persisted, so a copy loaded from the table,
        // with a null password, differs here from one whose password was set in code.
        if (!TextUtils.equals(password, info.password)) {
            sb.append("  password:" + password + "--" + info.password);
        }

        if (!TextUtils.equals(nickName, info.nickName)) {
            sb.append("  nickName:" + nickName + "--" + info.nickName);
        }

        if (!TextUtils.equals(auditNickname, info.auditNickname)) {
            sb.append("  auditNickname:" + auditNickname + "--" + info.auditNickname);
        }
        if (!TextUtils.equals(gender, info.gender)) {
            sb.append("  gender:" + gender + "--" + info.gender);
        }

        if (preferenceGender != info.preferenceGender) {
            sb.append("  preferenceGender:" + preferenceGender + "--" + info.preferenceGender);
        }

        if (!TextUtils.equals(balance, info.balance)) {
            sb.append("  balance:" + balance + "--" + info.balance);
        }

        if (!TextUtils.equals(mobile, info.mobile)) {
            sb.append("  mobile:" + mobile + "--" + info.mobile);
        }

        if (!TextUtils.equals(email, info.email)) {
            sb.append("  email:" + email + "--" + info.email);
        }

        if (!TextUtils.equals(sinaKey, info.sinaKey)) {
            sb.append("  sinaKey:" + sinaKey + "--" + info.sinaKey);
        }

        if (!TextUtils.equals(sinaName, info.sinaName)) {
            sb.append("  sinaName:" + sinaName + "--" + info.sinaName);
        }

        if (!TextUtils.equals(wechatKey, info.wechatKey)) {
            sb.append("  wechatKey:" + wechatKey + "--" + info.wechatKey);
        }

        if (!TextUtils.equals(wechatName, info.wechatName)) {
            sb.append("  wechatName:" + wechatName + "--" + info.wechatName);
        }

        if (!TextUtils.equals(qqKey, info.qqKey)) {
            sb.append("  qqKey:" + qqKey + "--" + info.qqKey);
        }

        if (!TextUtils.equals(qqName, info.qqName)) {
            sb.append("  qqName:" + qqName + "--" + info.qqName);
        }

        if (!TextUtils.equals(alipayKey, info.alipayKey)) {
            sb.append("  alipayKey:" + alipayKey + "--" + info.alipayKey);
        }

        if (!TextUtils.equals(alipayName, info.alipayName)) {
            sb.append("  alipayName:" + alipayName + "--" + info.alipayName);
        }

        if (!TextUtils.equals(taobaoKey, info.taobaoKey)) {
            sb.append("  taobaoKey:" + taobaoKey + "--" + info.taobaoKey);
        }

        if (!TextUtils.equals(taobaoName, info.taobaoName)) {
            sb.append("  taobaoName:" + taobaoName + "--" + info.taobaoName);
        }

        if (!TextUtils.equals(birthday, info.birthday)) {
            sb.append("  birthday:" + birthday + "--" + info.birthday);
        }

        if (!TextUtils.equals(head, info.head)) {
            sb.append("  head:" + head + "--" + info.head);
        }

        if (!TextUtils.equals(auditHead, info.auditHead)) {
            sb.append("  auditHead:" + auditHead + "--" + info.auditHead);
        }

        if (userState != info.userState) {
            sb.append("  userState" + userState + "--" + info.userState);
        }

        if (loginState != info.loginState) {
            sb.append("  loginState" + loginState + "--" + info.loginState);
        }

        if (monthlyPaymentEndTime != info.monthlyPaymentEndTime) {
            sb.append("  monthlyPaymentEndTime" + monthlyPaymentEndTime + "--" + info.monthlyPaymentEndTime);
        }

        if (!TextUtils.equals(douTicketNum, info.douTicketNum)) {
            sb.append("  douTicketNum" + douTicketNum + "--" + info.douTicketNum);
        }

        if (superMonthlyExpirePrompt != info.superMonthlyExpirePrompt) {
            sb.append("  superMonthlyExpirePrompt" + superMonthlyExpirePrompt + "--" + info.superMonthlyExpirePrompt);
        }

        if (loginTime != info.loginTime) {
            sb.append("  loginTime" + loginTime + "--" + info.loginTime);
        }

        if (authorState != info.authorState) {
            sb.append("  authorState" + authorState + "--" + info.authorState);
        }

        if (!TextUtils.equals(isRemind, info.isRemind)) {
            sb.append("  isRemind" + isRemind + "--" + info.isRemind);
        }

        if (role != info.role) {
            sb.append("  role" + role + "--" + info.role);
        }

        if (!TextUtils.equals(nicknameAuditStatus, info.nicknameAuditStatus)) {
            sb.append("  nicknameAuditStatus" + nicknameAuditStatus + "--" + info.nicknameAuditStatus);
        }

        if (!TextUtils.equals(monthlyPaymentState, info.monthlyPaymentState)) {
            sb.append("  monthlyPaymentState:" + monthlyPaymentState + "--" + info.monthlyPaymentState);
        }

        if (!TextUtils.equals(monthlyPaymentAutoContinue, info.monthlyPaymentAutoContinue)) {
            sb.append("  monthlyPaymentAutoContinue:" + monthlyPaymentAutoContinue + "--"
                    + info.monthlyPaymentAutoContinue);
        }

        if (!TextUtils.equals(monthlyMsg, info.monthlyMsg)) {
            sb.append("  monthlyMsg:" + monthlyMsg + "--" + info.monthlyMsg);
        }

        if (!TextUtils.equals(autoRenewMsg, info.autoRenewMsg)) {
            sb.append("  autoRenewMsg:" + autoRenewMsg + "--" + info.autoRenewMsg);
        }

        if (!TextUtils.equals(extraDiscount, info.extraDiscount)) {
            sb.append("  extraDiscount:" + extraDiscount + "--" + info.extraDiscount);
        }

        if (!TextUtils.equals(headNicknameAuditMsg, info.headNicknameAuditMsg)) {
            sb.append("  headNicknameAuditMsg:" + headNicknameAuditMsg + "--" + info.headNicknameAuditMsg);
        }

        if (!TextUtils.equals(headAuditStatus, info.headAuditStatus)) {
            sb.append("  headAuditStatus:" + headAuditStatus + "--" + info.headAuditStatus);
        }

        if (!TextUtils.equals(nicknameAuditStatus, info.nicknameAuditStatus)) {
            sb.append("  nicknameAuditStatus:" + nicknameAuditStatus + "--" + info.nicknameAuditStatus);
        }

        // Only the fields checked above are compared; coupon counts, super monthly state, the
        // new-monthly fields and the auto-renew fields are not, so a change only in those still
        // returns "same".
        String compare = sb.toString();
        // An empty result becomes the literal "same", so callers can test for that word instead of
        // an empty string.
        if (TextUtils.isEmpty(compare)) {
            compare = "same";
        }

        return compare;
    }

    /**
     * Backed by monthlyTicketNum, declared with the other new-monthly fields after the methods; it
     * is a String even though it holds a count.
     */
    public String getMonthlyTicketNum() {
        return monthlyTicketNum;
    }

    public void setMonthlyTicketNum(String monthlyTicketNum) {
        this.monthlyTicketNum = monthlyTicketNum;
    }

    /**
     * State text of the new monthly membership; unlike the other two state setters,
     * setNewMonthlyPaymentState only assigns the field and writes no preference.
     */
    public String getNewMonthlyPaymentState() {
        return newMonthlyPaymentState;
    }

    public void setNewMonthlyPaymentState(String newMonthlyPaymentState) {
        this.newMonthlyPaymentState = newMonthlyPaymentState;
    }

    /**
     * Returns newMonthlyPriority, 0 for a new object since it has no initializer.
     */
    public int getNewMonthlyPriority() {
        return newMonthlyPriority;
    }

    public void setNewMonthlyPriority(int newMonthlyPriority) {
        this.newMonthlyPriority = newMonthlyPriority;
    }

    /**
     * End time kept in a long field, like the other two monthly end times.
     */
    public long getNewMonthlyPaymentEndTime() {
        return newMonthlyPaymentEndTime;
    }

    public void setNewMonthlyPaymentEndTime(long newMonthlyPaymentEndTime) {
        this.newMonthlyPaymentEndTime = newMonthlyPaymentEndTime;
    }

    /**
     * Remind flag stored as String, like isRemind and isSupperRemind, so it is compared as text.
     */
    public String getIsNewMonthlyRemind() {
        return isNewMonthlyRemind;
    }

    public void setIsNewMonthlyRemind(String isNewMonthlyRemind) {
        this.isNewMonthlyRemind = isNewMonthlyRemind;
    }

    /**
     * Message text for the new monthly membership; neither toFormatString nor getDiff includes it.
     */
    public String getNewMonthlyMsg() {
        return newMonthlyMsg;
    }

    public void setNewMonthlyMsg(String newMonthlyMsg) {
        this.newMonthlyMsg = newMonthlyMsg;
    }

    /**
     * 新包月到期时间
     */
    @DatabaseField(columnName = COLUMN_NEW_MONTHLY_PAYMENT_ENDTIME)
    private long newMonthlyPaymentEndTime;

    /**
     * 新包月 提示信息
     */
    @DatabaseField(columnName = COLUMN_NEW_MONTHLY_MSG)
    private String newMonthlyMsg;

    /** 新包月是否到期提醒 */
    @DatabaseField(columnName = COLUMN_IS_NEW_MONTHLY_REMIND)
    private String isNewMonthlyRemind;

    /**
     * 新包月状态
     */
    @DatabaseField(columnName = COLUMN_NEW_MONTHLY_PAYMENT_STATE)
    private String newMonthlyPaymentState;

    /**
     * 新包月优先级
     */
    @DatabaseField(columnName = COLUMN_NEW_MONTHLY_PRIORITY)
    private int newMonthlyPriority;

    /**
     * 包月券数
     */
    @DatabaseField(columnName = COLUMN_MONTHLY_TICKET_NUM)
    private String monthlyTicketNum;
}
