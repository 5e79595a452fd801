/*
 * Catalogues the quality-monitoring events the SDK can report. Each constant pairs a parent group
 * id with a child id, and asEvent turns a constant into a library Event by writing both ids as
 * decimal strings. Each child id begins with its parent id followed by a two-digit sequence, for
 * example CP_CALL_INIT is (101, 10101) and AD_LOAD_TOBID_NO_AD_CONFIG_LOAD_REWARD is (194, 19419).
 * mappingEvent links this enum to EventManager: it translates an internal event flag into one of
 * these constants, and AppQualityManager reports the result or drops the event when the mapping
 * returns null. Constants can also be reported directly through the manager's report overloads.
 */
package com.game.usdk.manager;

import com.galrotor.component.appquality.Event;

import java.util.Map;

/**
 * Declaration order matters only for ordinal() and values(). The reported identity is the
 * (parentEventId, childEventId) pair, and within a group child ids are not in declaration order:
 * AD_PLAY_CSJ_SKIPPED sits between 19511 and 19512 yet carries 19522. Read ids from the
 * constructor arguments, never from position.
 */
public enum AppQualityEvent {

    //********************************************
    // P101 公共回掉
    //********************************************

    // app_quality对外开放 init 接口，表示CP上报接入 init 接口的动作
    CP_CALL_INIT(101, 10101),

    // app_quality回调 init 成功
    CP_CALL_INIT_SUCCESS(101, 10102),

    // app_quality回调 init 失败
    CP_CALL_INIT_FAILED(101, 10103),


    //********************************************
    // P104 公共回掉
    //********************************************

    // app_quality对外开放 login 接口，表示CP上报接入 login 接口的动作
    CP_CALL_LOGIN(104, 10401),

    //********************************************
    // P121 公共回掉
    //********************************************

    // app_quality对外开放 logout 接口，表示CP上报接入 logout 接口的动作
    LOGOUT(121, 12101),

    //********************************************
    // P140 公共回掉
    //********************************************

    // 登录成功
    LOGIN_SUCCESS(140, 14001),

    //********************************************
    // P141 公共回掉
    //********************************************

    // 登录失败
    LOGIN_FAILED(141, 14101),

    //********************************************
    // P143 公共回掉
    //********************************************

    // 进入游戏时（选择大区数据）
    CHOOSE_SERVER(143, 14301),

    //********************************************
    // P144 公共回掉
    //********************************************

    // 创建游戏角色，进入游戏的决策
    CREATE_ROLE(144, 14401),

    //********************************************
    // P145 公共回掉
    //********************************************

    // 点击进入游戏
    ENTER_GAME(145, 14501),

    //********************************************
    // P152 公共回掉
    //********************************************

    // app_quality对外开放 pay 接口，表示CP上报接入 pay 接口的动作
    CP_CALL_PAY(152, 15201),

    //********************************************
    // P153 公共回掉
    //********************************************

    // 下单开始（游戏内事件）
    ORDER_START(153, 15301),

    //********************************************
    // P154 公共回掉
    //********************************************

    // 下单成功（游戏内事件）
    ORDER_SUCCESS(154, 15401),

    //********************************************
    // P155 公共回掉
    //********************************************

    // 下单失败（游戏内事件）因网络因素下单失败
    ORDER_FAILED_BECAUSE_NETWORK_ERROR(155, 15501),
    /**
     * Shares parent group 155 with ORDER_FAILED_BECAUSE_NETWORK_ERROR and differs only in the
     * child id, 15505 against 15501, so a receiver must compare child ids to tell the two failures
     * apart.
     */
    ORDER_FAILED(155, 15505),

    //********************************************
    // P160 公共回掉
    //********************************************

    // 支付开始（游戏内事件）
    PAY_START(160, 16001),

    //********************************************
    // P161 公共回掉
    //********************************************

    // 支付成功（游戏内事件）
    PAY_SUCCESS(161, 16101),

    //********************************************
    // P162 公共回掉
    //********************************************

    // 支付失败（游戏内事件）
    PAY_FAILED_BECAUSE_OTHER_REASON(162, 16203),

    //********************************************
    // P163 公共回掉
    //********************************************

    // 取消支付（游戏内事件）
    PAY_CANCELLED(163, 16301),

    //********************************************
    // P171 公共回掉
    //********************************************

    // 发货开始（游戏内事件）
    DELIVERY_START(171, 17101),

    //********************************************
    // P172 公共回掉
    //********************************************

    // 发货成功（游戏内事件）
    DELIVERY_SUCCESS(172, 17201),

    //********************************************
    // P173 公共回掉
    //********************************************

    // 发货失败（游戏内事件）
    DELIVERY_FAILED(173, 17301),

    //********************************************
    // P186 公共回掉
    //********************************************

    // 存在未消耗订单
    EXIST_NOT_CONSUMED_ORDERS(186, 18601),

    //********************************************
    // P193 公共回掉(初始化一大类)
    //********************************************

    // 广告sdk初始化开始
    AD_INIT_START(193, 19301),

    // 广告sdk初始化成功
    AD_INIT_SUCCESS(193, 19302),

    // 广告sdk初始化失败
    AD_INIT_FAILED(193, 19303),

    // 广告子sdk-csj初始化开始
    AD_INIT_CSJ_START(193, 19304),

    // 广告子sdk-csj初始化成功
    AD_INIT_CSJ_SUCCESS(193, 19305),

    // 广告子sdk-csj初始化失败
    AD_INIT_CSJ_FAILED(193, 19306),

    // 广告子sdk-tobid初始化开始
    AD_INIT_TOBID_START(193, 19307),

    // 广告子sdk-tobid初始化成功
    AD_INIT_TOBID_SUCCESS(193, 19308),

    // 广告子sdk-tobid初始化失败
    AD_INIT_TOBID_FAILED(193, 19309),

    //********************************************
    // P194 公共回掉（加载广告一大类）
    //********************************************

    //  加载广告开始
    AD_LOAD_START(194, 19401),

    // 加载广告成功
    AD_LOAD_SUCCESS(194, 19402),

    // 加载广告失败
    AD_LOAD_FAILED(194, 19403),

    // 加载广告-csj开始
    AD_LOAD_CSJ_START(194, 19404),

    // 加载广告-csj成功
    AD_LOAD_CSJ_SUCCESS(194, 19405),

    // 加载广告-csj失败
    AD_LOAD_CSJ_FAILED(194, 19406),

    // 加载广告-tobid开始
    AD_LOAD_TOBID_START(194, 19407),

    // 加载广告-tobid成功
    AD_LOAD_TOBID_SUCCESS(194, 19408),

    // 加载广告-tobid失败
    AD_LOAD_TOBID_FAILED(194, 19409),

    // 无广告配置，加载默认的激励广告
    AD_LOAD_TOBID_NO_AD_CONFIG_LOAD_REWARD(194, 19419),

    // 禁用插屏广告，加载默认的激励广告
    AD_LOAD_TOBID_AD_CONFIG_NO_INTERSTITIAL_LOAD_REWARD(194, 19420),

    // 有广告配置，加载了激励广告和插屏广告
    AD_LOAD_TOBID_HAS_AD_CONFIG_MIX_LOAD(194, 19421),

    // 加载激励广告开始
    AD_LOAD_TOBID_REWARD_START(194, 19410),

    // 加载激励广告成功
    AD_LOAD_TOBID_REWARD_SUCCESS(194, 19411),

    // 加载激励广告失败
    AD_LOAD_TOBID_REWARD_FAILED(194, 19412),

    // 加载插屏广告开始
    AD_LOAD_TOBID_INTERSTITIAL_START(194, 19413),

    // 加载插屏广告成功
    AD_LOAD_TOBID_INTERSTITIAL_SUCCESS(194, 19414),

    // 加载插屏广告失败
    AD_LOAD_TOBID_INTERSTITIAL_FAILED(194, 19415),

    // 获取广告配置开始
    AD_LOAD_TOBID_GET_AD_CONFIG_START(194, 19416),

    // 获取广告配置成功
    AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS(194, 19417),

    // 获取广告配置失败
    AD_LOAD_TOBID_GET_AD_CONFIG_FAILED(194, 19418),

    //********************************************
    // P195 公共回掉（播放广告回调一大类）
    //********************************************

    // 播放广告开始
    AD_PLAY_START(195, 19501),

    // 广告物料展示到屏幕上
    AD_PLAY_SHOWN(195, 19502),

    // 广告物料被点击
    AD_PLAY_CLICKED(195, 19503),

    // 广告播放结束
    AD_PLAY_END(195, 19504),

    // 广告播放结束后发放奖励
    AD_PLAY_REWARDED(195, 19505),

    // 广告关闭
    AD_PLAY_CLOSED(195, 19506),

    // 广告播放失败
    @Deprecated
    AD_PLAY_FAILED(195, 19507),

    // CSJ广告播放开始
    AD_PLAY_CSJ_START(195, 19508),

    // CSJ广告物料展示到屏幕上
    AD_PLAY_CSJ_SHOWN(195, 19509),

    // CSJ广告物料被点击
    AD_PLAY_CSJ_CLICKED(195, 19510),

    // CSJ视频播放结束
    AD_PLAY_CSJ_END(195, 19511),

    // CSJ广告被跳过
    AD_PLAY_CSJ_SKIPPED(195, 19522),

    // CSJ广告播放结束后发放奖励
    AD_PLAY_CSJ_REWARDED(195, 19512),

    // 无效奖励
    AD_PLAY_CSJ_REWARDED_INVALID(195, 19553),

    // CSJ广告关闭
    AD_PLAY_CSJ_CLOSED(195, 19513),

    // CSJ广告播放失败
    AD_PLAY_CSJ_FAILED(195, 19514),

    // Tobid广告播放开始
    AD_PLAY_TOBID_START(195, 19515),

    // Tobid广告物料展示到屏幕上
    AD_PLAY_TOBID_SHOWN(195, 19516),

    // Tobid广告物料被点击
    AD_PLAY_TOBID_CLICKED(195, 19517),

    // Tobid视频播放结束
    AD_PLAY_TOBID_END(195, 19518),

    // Tobid广告播放结束后发放奖励
    AD_PLAY_TOBID_REWARDED(195, 19519),

    // Tobid广告关闭
    AD_PLAY_TOBID_CLOSED(195, 19520),

    // Tobid广告播放失败
    AD_PLAY_TOBID_FAILED(195, 19521),

    // Tobid激励广告播放，无配置
    AD_PLAY_TOBID_NO_AD_CONFIG_LOAD_REWARD(195, 19537),

    // 禁用插屏广告，加载默认的激励广告
    AD_PLAY_TOBID_AD_CONFIG_NO_INTERSTITIAL_LOAD_REWARD(195, 19538),

    // 有广告配置，加载了激励广告和插屏广告
    AD_PLAY_TOBID_HAS_AD_CONFIG_MIX_LOAD(195, 19539),

    // 有广告配置，加载激励和插屏都有缓存
    AD_PLAY_TOBID_MIX_REWARD_AND_INTERSTITIAL_CACHED(195, 19540),

    // 有广告配置，激励有缓存，插屏无缓存
    AD_PLAY_TOBID_MIX_REWARD_CACHED_LOAD_INTERSTITIAL(195, 19541),

    // 有广告配置，激励无缓存，插屏有缓存
    AD_PLAY_TOBID_MIX_INTERSTITIAL_CACHED_LOAD_REWARD(195, 19542),

    // 有广告配置，激励和插屏都无缓存，开始加载
    AD_PLAY_TOBID_MIX_NO_CACHED_LOAD_REWARD_AND_INTERSTITIAL(195, 19543),

    // 有广告配置，激励和插屏都无缓存，都加载失败
    AD_PLAY_TOBID_MIX_REWARD_AND_INTERSTITIAL_CACHE_FAILED(195, 19544),

    // 有广告配置，播发激励
    AD_PLAY_TOBID_MIX_PLAY_REWARD(195, 19545),

    // 有广告配置，播放插屏
    AD_PLAY_TOBID_MIX_PLAY_INTERSTITIAL(195, 19546),

    // 对比激励和插屏的价格
    AD_PLAY_TOBID_MIX_COMPARE_PRICE(195, 19547),

    // 对比激励和插屏的价格，有激励，播放激励
    AD_PLAY_TOBID_MIX_COMPARE_PRICE_SUCCESS_PLAY_REWARD(195, 19548),

    // 对比激励和插屏的价格，有插屏，播放插屏
    AD_PLAY_TOBID_MIX_COMPARE_PRICE_SUCCESS_PLAY_INTERSTITIAL(195, 19549),

    // 对比激励和插屏的价格失败，播放激励
    AD_PLAY_TOBID_MIX_COMPARE_PRICE_FAILED_PLAY_REWARD(195, 19550),

    // 对比激励和插屏的价格失败，播放插屏
    AD_PLAY_TOBID_MIX_COMPARE_PRICE_FAILED_PLAY_INTERSTITIAL(195, 19551),

    // 对比激励和插屏的价格，程序异常，播放默认激励
    AD_PLAY_TOBID_MIX_COMPARE_PRICE_EXCEPTION_PLAY_REWARD(195, 19552),

    // Tobid激励广告播放开始
    AD_PLAY_TOBID_REWARD_START(195, 19523),

    // Tobid激励广告物料展示到屏幕上
    AD_PLAY_TOBID_REWARD_SHOWN(195, 19524),

    // Tobid激励广告物料被点击
    AD_PLAY_TOBID_REWARD_CLICKED(195, 19525),

    // Tobid激励视频播放结束
    AD_PLAY_TOBID_REWARD_END(195, 19526),

    // Tobid激励广告播放结束后发放奖励
    AD_PLAY_TOBID_REWARD_REWARDED(195, 19527),

    // 无效奖励
    AD_PLAY_TOBID_REWARD_REWARDED_INVALID(195, 19554),

    // Tobid激励广告关闭
    AD_PLAY_TOBID_REWARD_CLOSED(195, 19528),

    // Tobid激励广告播放失败
    AD_PLAY_TOBID_REWARD_FAILED(195, 19529),

    // Tobid插屏广告播放开始
    AD_PLAY_TOBID_INTERSTITIAL_START(195, 19530),

    // Tobid插屏广告物料展示到屏幕上
    AD_PLAY_TOBID_INTERSTITIAL_SHOWN(195, 19531),

    // Tobid插屏广告物料被点击
    AD_PLAY_TOBID_INTERSTITIAL_CLICKED(195, 19532),

    // Tobid插屏视频播放结束
    AD_PLAY_TOBID_INTERSTITIAL_END(195, 19533),

    // Tobid插屏广告播放结束后发放奖励
    AD_PLAY_TOBID_INTERSTITIAL_REWARDED(195, 19534),

    // Tobid插屏广告关闭
    AD_PLAY_TOBID_INTERSTITIAL_CLOSED(195, 19535),

    // Tobid插屏广告播放失败
    AD_PLAY_TOBID_INTERSTITIAL_FAILED(195, 19536),

    // mix获取广告参数开始
    AD_FAXING_GET_AD_ARGS_START(195, 19555),

    // mix获取广告参数成功，参数有效
    AD_FAXING_GET_AD_ARGS_SUCCESS(195, 19556),

    // mix获取广告参数成功，但没有广告位
    AD_FAXING_GET_AD_ARGS_SUCCESS_NO_CODE(195, 19557),

    // mix获取广告参数失败
    AD_FAXING_GET_AD_ARGS_FAILED(195, 19558),

    // 广告播放失败
    AD_PLAY_FAILED_NEW(195, 19559),

    //********************************************
    // P222 公共回掉（oaid相关）
    //********************************************
    // 全局初始化成功
    OAID_MAS_INIT_SUCCESS(222, 22201),

    // 全局初始化失败
    OAID_MAS_INIT_FAILED(222, 22202),

    // 开始获取oaid
    OAID_GET_OAID_START(222, 22203),

    // 直接使用了缓存的OAID
    OAID_GET_CACHED_OAID_SUCCESS(222, 22204),

    // 通过聚合SDK获取oaid成功
    OAID_GET_MAS_OAID_SUCCESS(222, 22205),

    // 通过聚合SDK获取oaid失败
    OAID_GET_MAS_OAID_FAILED(222, 22206),

    // 通过SQ SDK获取oaid成功
    OAID_GET_SQ_OAID_SUCCESS(222, 22207),

    // 通过SQ SDK获取oaid失败
    OAID_GET_SQ_OAID_FAILED(222, 22208),

    // 获取oaid事件，内部已耗时超过阈值
    OAID_GET_OAID_TIMEOUT(222, 22209),

    // 请求mas oaid的cert成功
    OAID_REQUEST_CERT_SUCCESS(222, 22210),

    // 请求mas oaid的cert失败
    OAID_REQUEST_CERT_FAILED(222, 22211),

    // oaid获取耗时
    OAID_GET_OAID_COST_TIME_MS(222, 22212),

    //********************************************
    // P223 公共回调
    //********************************************

    // 开始上报激活信息
    POLYMERIZATION_ACTIVE_REPORT_START(223, 22301),

    // 上报激活信息成功
    POLYMERIZATION_ACTIVE_REPORT_SUCCESS(223, 22302),

    // 上报激活信息失败
    POLYMERIZATION_ACTIVE_REPORT_FAIL(223, 22303),

    // 上报激活信息异常
    POLYMERIZATION_ACTIVE_REPORT_ERROR(223, 22304),

    //********************************************
    // P498 公共回调
    //********************************************

    // 初始化接口请求失败
    POLYMERIZATION_API_ERROR_INIT(498, 49801),

    // 登录接口请求失败
    POLYMERIZATION_API_ERROR_LOGIN(498, 49802),

    // 登出接口请求失败
    POLYMERIZATION_API_ERROR_LOGOUT(498, 49803),

    // 支付接口请求失败
    POLYMERIZATION_API_ERROR_PAY(498, 49804),

    // 退出接口请求失败
    POLYMERIZATION_API_ERROR_EXIT(498, 49805),

    // 透传接口请求失败
    POLYMERIZATION_API_ERROR_ON_CREATE(498, 49806),
    /**
     * These lifecycle entries fall under the passthrough-failure heading above. Their child ids
     * run consecutively from 49807 to 49816, one per callback, all in parent group 498.
     */
    POLYMERIZATION_API_ERROR_ON_START(498, 49807),
    POLYMERIZATION_API_ERROR_ON_PAUSE(498, 49808),
    POLYMERIZATION_API_ERROR_ON_RESUME(498, 49809),
    POLYMERIZATION_API_ERROR_ON_STOP(498, 49810),
    POLYMERIZATION_API_ERROR_ON_DESTROY(498, 49811),
    POLYMERIZATION_API_ERROR_ON_RESTART(498, 49812),
    POLYMERIZATION_API_ERROR_ON_NEW_INTENT(498, 49813),
    POLYMERIZATION_API_ERROR_ON_ACTIVITY_RESULT(498, 49814),
    POLYMERIZATION_API_ERROR_ON_CONFIGURATION_CHANGED(498, 49815),
    POLYMERIZATION_API_ERROR_ON_REQUEST_PERMISSIONS_RESULT(498, 49816),

    // 可扩展功能接口失败
    POLYMERIZATION_API_ERROR_PERFORM_FEATURE(498, 49817),
    /**
     * Child ids in group 498 run from 49801 to 49826 with none repeated or skipped, so within this
     * group a child id alone identifies a single constant.
     */
    POLYMERIZATION_API_ERROR_IS_FEATURE_SUPPORTED(498, 49818),
    POLYMERIZATION_API_ERROR_QUERY_ANTI_ADDICTION(498, 49819),
    POLYMERIZATION_API_ERROR_OPEN_WEB_VIEW(498, 49820),
    POLYMERIZATION_API_ERROR_SHOW_AGREEMENT_DIALOG(498, 49821),
    POLYMERIZATION_API_ERROR_MANAGE_ALL_SUBSCRIPTIONS(498, 49822),
    POLYMERIZATION_API_ERROR_REPORT_SCENE(498, 49823),
    POLYMERIZATION_API_ERROR_SHARE(498, 49824),

    // 广告请求异常
    POLYMERIZATION_API_ERROR_INIT_AD(498, 49825),

    // 加载异常
    POLYMERIZATION_API_ERROR_LOAD_AD(498, 49826),

    //********************************************
    // P204 公共回调（白名单接口数据监控）
    //********************************************

    // 请求开始
    SDK_CONFIG_REQUEST_START(204, 20401),

    // 请求成功
    SDK_CONFIG_REQUEST_SUCCESS(204, 20402),

    // 请求失败
    SDK_CONFIG_REQUEST_FAIL(204, 20403),

    // 白名单限制导致登录失败
    SDK_LOGIN_FAIL_WHITE_LIST_LIMIT(204, 20404),
    /**
     * The lone semicolon ends the constant list; the fields, constructor and methods must come
     * after it, and new constants go above it.
     */
    ;


    /**
     * Group id; asEvent sends it as the event's parent id in decimal text, so 101 becomes "101".
     */
    public final int parentEventId;
    /**
     * Full event id, five digits in every constant here with the parent id as its first three,
     * e.g. 14001 under 140; sent as decimal text alongside the parent id.
     */
    public final int childEventId;

    /**
     * Enum constructors are implicitly private, so these pairs can only be set in the constant
     * list above, and both fields are final once the class is loaded.
     */
    AppQualityEvent(int parentEventId, int childEventId) {
        this.parentEventId = parentEventId;
        this.childEventId = childEventId;
    }

    /**
     * Builds a library Event carrying both ids as strings, the caller's extra map and an explicit
     * timestamp. AppQualityManager uses this overload for EventManager events, so the EventManager
     * event's own timestamp is passed through.
     */
    public Event asEvent(long timeStamp, Map<String, String> extra) {
        // extra is handed over as received and may be null, since
        // AppQualityManager.report(AppQualityEvent) passes null; what Event does with a null map
        // is decided by that class.
        return new Event(String.valueOf(parentEventId), String.valueOf(childEventId), extra, timeStamp);
    }

    /**
     * Same conversion without a timestamp argument, leaving the time to Event's three-argument
     * constructor; the manager's report overloads that take a constant go through this form.
     */
    public Event asEvent(Map<String, String> extra) {
        return new Event(String.valueOf(parentEventId), String.valueOf(childEventId), extra);
    }

    // 将 EventManager 的事件 flag 映射为质量监控事件，无对应时返回 null
    static AppQualityEvent mappingEvent(EventManager.Event event) {
        // Dispatch is on the integer flag alone; the event's extra map and timestamp are not read
        // here and are attached afterwards by AppQualityManager.handleEvent through asEvent.
        switch (event.getFlag()) {
            // Flags 6010, 6011 and 6012 map one to one onto the three group-101 constants: 6010 to
            // child 10101, 6011 to 10102 and 6012 to 10103.
            case 6010:
                return CP_CALL_INIT;
            case 6011:
                return CP_CALL_INIT_SUCCESS;
            case 6012:
                return CP_CALL_INIT_FAILED;
            case 6020:
                return CP_CALL_LOGIN;
            case 6021:
                return LOGIN_SUCCESS;
            // Two distinct flags fall through to the same constant, so 6022 and 6023 both report
            // as (141, 14101) and cannot be told apart downstream.
            case 6022:
            case 6023:
                return LOGIN_FAILED;
            case 6040:
                return CP_CALL_PAY;
            case 6041:
                return PAY_START;
            case 6042:
                return PAY_SUCCESS;
            case 6043:
                return PAY_FAILED_BECAUSE_OTHER_REASON;
            case 6044:
                return PAY_CANCELLED;
            // Cases are listed in ascending flag order, not group order: 6060 yields LOGOUT in
            // group 121 although the neighbouring flags 6044 and 6070 yield groups 163 and 153.
            case 6060:
                return LOGOUT;
            case 6070:
                return ORDER_START;
            case 6071:
                return ORDER_SUCCESS;
            // The pairing is crossed: the lower flag 6072 yields the higher child id 15505, and
            // 6073 yields 15501, so keep these two cases together when editing.
            case 6072:
                return ORDER_FAILED;
            case 6073:
                return ORDER_FAILED_BECAUSE_NETWORK_ERROR;
            case 6080:
                return DELIVERY_START;
            case 6081:
                return DELIVERY_SUCCESS;
            case 6082:
                return DELIVERY_FAILED;
            // Flags 6101 to 6103 map in sequence onto three single-constant groups, 143, 144 and
            // 145, each with a child id ending in 01.
            case 6101:
                return CHOOSE_SERVER;
            case 6102:
                return CREATE_ROLE;
            case 6103:
                return ENTER_GAME;
            // 6135, mapped to group 186, is the highest flag handled. No case returns any constant
            // from groups 193 and above, so those are never produced by this method.
            case 6135:
                return EXIST_NOT_CONSUMED_ORDERS;
            // Unmapped flags return null rather than throwing; the caller must null-check, and
            // AppQualityManager.handleEvent does so by dropping such events without logging.
            default:
                return null;
        }
    }
}
