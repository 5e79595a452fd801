/*
 * Defines a fixed catalogue of tracking event types, each pairing a readable constant with an
 * eight-character code string written beside it. The constructor stores that code once per
 * constant, and both accessors hand it back unchanged, so the value exposed for an event is the
 * code, not the constant's name or ordinal position. The constants are grouped by stage: SDK and
 * media setup, ad network init, loading, bidding and waterfall, display and video playback,
 * download, close and app lifecycle, native splash, preload, download dialogs, reward fallback and
 * experiments.
 */
package com.tapsdk.tapad.group.tracking;

public enum SdkStatusEvent {
    // SDK 初始化相关事件
    DIRICHLET_SDK_STATUS_UNKNOWN("9dd0424d"),
    /**
     * Codes are literals fixed per constant, so renaming or reordering constants leaves every
     * exposed code unchanged; only editing a literal changes what is exposed.
     */
    DIRICHLET_SDK_INIT("4fa8c893"),

    // 媒体配置相关事件
    DIRICHLET_MEDIA_CONFIG_REQUEST("508d212f"),
    /**
     * Request, success and failure are separate constants, so each outcome of a media config
     * request carries its own code and the enum holds no status field beyond that code.
     */
    DIRICHLET_MEDIA_CONFIG_REQUEST_SUCCESS("4939542c"),
    DIRICHLET_MEDIA_CONFIG_REQUEST_FAIL("8171b71b"),
    DIRICHLET_AD_MEDIA_REFLECTION_SUCCESS("90d2aa31"),
    DIRICHLET_AD_MEDIA_REFLECTION_FAIL("3abf5e7a"),
    DIRICHLET_AD_NETWORK_CONFIG_SKIPPED("fbdca742"),

    // 广告网络 SDK 初始化相关事件
    DIRICHLET_AD_NETWORK_SDK_INIT("efe6bc7a"),
    DIRICHLET_AD_NETWORK_SDK_INIT_SUCCESS("32c64d7e"),
    DIRICHLET_AD_NETWORK_SDK_INIT_FAIL("d463833e"),

    // 广告加载事件
    DIRICHLET_AD_LOAD("11c51401"),

    // 广告位配置与代码位相关事件
    DIRICHLET_SDK_SPACE_CONFIG_REQUEST("ac4bc2aa"),
    DIRICHLET_SDK_SPACE_CONFIG_REQUEST_SUCCESS("2a6f7ac8"),
    DIRICHLET_SDK_SPACE_CONFIG_REQUEST_FAIL("8bd291fd"),
    /**
     * Build, skip, request start, success and failure, and win and loss for a code slot each map
     * to a distinct constant; none of them stores anything but its code.
     */
    DIRICHLET_AD_CODEBIT_BUILD_SUCCESS("0fea808e"),
    DIRICHLET_AD_CODEBIT_BUILD_FAIL("b364606d"),
    DIRICHLET_AD_CODEBIT_SKIPPED("b77156f8"),
    DIRICHLET_AD_CODEBIT_REQUEST_START("504ac353"),
    DIRICHLET_AD_CODEBIT_REQUEST_SUCCESS("62db7d04"),
    DIRICHLET_AD_CODEBIT_REQUEST_FAIL("d15ea786"),
    DIRICHLET_AD_CODEBIT_WIN("49d721c0"),
    DIRICHLET_AD_CODEBIT_LOSS("3faad2a5"),

    // 广告播放相关事件
    DIRICHLET_ON_SHOW("fbaa11d5"),
    DIRICHLET_ON_SHOW_SCREENSHOT("bff5f677"),
    DIRICHLET_ON_RENDER_SUCCESS("6fc3885f"),
    DIRICHLET_ON_RENDER_ERROR("b1dc687d"),
    DIRICHLET_ON_CLICK("9dd1cffd"),
    DIRICHLET_ON_VIDEO_PREPARED("38ac8aa6"),
    DIRICHLET_ON_VIDEO_START("ba043f6c"),
    DIRICHLET_ON_VIDEO_PAUSE("333c6a8b"),
    DIRICHLET_ON_VIDEO_RESUME("4fcf0ad9"),
    DIRICHLET_ON_VIDEO_COMPLETE("d12c38ab"),
    DIRICHLET_ON_VIDEO_ERROR("0847c16a"),
    DIRICHLET_ON_VIDEO_INIT("cd9135c0"),
    DIRICHLET_ON_VIDEO_LOADING("9072c26d"),
    DIRICHLET_ON_VIDEO_PAGE_OPEN("c1d12435"),
    DIRICHLET_ON_VIDEO_PAGE_CLOSE("bf750bf5"),

    // 下载相关事件
    DIRICHLET_ON_DOWNLOAD_START("000257fc"),
    DIRICHLET_ON_DOWNLOAD_FINISHED("faae7ad0"),
    DIRICHLET_ON_DOWNLOAD_PAUSE("4ac8cb78"),
    DIRICHLET_ON_INSTALLED("5c8494df"),
    DIRICHLET_ON_DOWNLOAD_ERROR("87ae28d4"),

    // 关闭与生命周期相关事件
    DIRICHLET_ON_SKIPPED("3240ee1a"),
    DIRICHLET_ON_CLOSE("a7e5946e"),
    DIRICHLET_AD_DESTROY("93526305"),
    DIRICHLET_APP_INTO_BACKGROUND("f068c3cb"),
    DIRICHLET_APP_INTO_BEFORE("3446a301"),

    // 轨迹日志：加载超时 / 竞价 LUA / 激励验证 / 上报失败
    DIRICHLET_AD_CODEBIT_LOAD_TIMEOUT("eb3de979"),
    /**
     * The enum does not check that codes differ, and nothing here maps a code back to its
     * constant, so a new constant needs a literal not already used in the list.
     */
    DIRICHLET_BIDDING_LUA_SUCCESS("a36b627f"),
    DIRICHLET_BIDDING_LUA_FAIL("c1028c32"),
    DIRICHLET_BIDDING_LUA_AD_ITEM_FAIL("914e3657"),
    DIRICHLET_REWARD_VERIFY_SERVER_FAIL("ecddb8eb"),
    DIRICHLET_CLIENT_REWARD_VERIFY("0da132c5"),
    DIRICHLET_FILL_EVENT_REPORT_FAIL("0ff86b4a"),
    DIRICHLET_AD_EVENT_REPORT_FAIL("c351ef75"),
    DIRICHLET_THREAD_POOL_EXCEPTION("166946cd"),
    DIRICHLET_EVENT_REPORT("5aec015f"),
    DIRICHLET_AD_FILL("a412b656"),

    // 权限申请轨迹
    DIRICHLET_PERMISSION_REQUEST("71d50844"),

    // 媒体竞价结果回传 (成败分类)
    DIRICHLET_MEDIA_WIN("c8871b38"),
    DIRICHLET_MEDIA_LOSS("50daa0cd"),

    // lua全量配置下载轨迹
    DIRICHLET_LUA_CONFIG_REQUEST_START("cacd84a0"),
    DIRICHLET_LUA_CONFIG_REQUEST_SUCCESS("fdebfe4b"),
    DIRICHLET_LUA_CONFIG_REQUEST_FAIL("90e6332d"),

    // 广告加载成败
    DIRICHLET_ADS_ON_LOAD_FAIL("1f2bc2fe"),
    DIRICHLET_ADS_ON_LOAD_SUCCESS("a0d0d0f8"),

    // 广告位、代码位的曝光与取视图
    DIRICHLET_AD_SPACE_SHOW("299ee7e4"),
    DIRICHLET_AD_CODEBIT_SHOW("30aa070c"),
    DIRICHLET_AD_SPACE_GET_VIEW("6e99d52e"),
    DIRICHLET_AD_CODEBIT_GET_VIEW("7cfadd65"),

    // lua竞价、RTB、Waterfall与结论轨迹
    DIRICHLET_LUA_BIDDING_START("a5fb7d98"),
    DIRICHLET_LUA_BIDDING_COMPLETE("30e059b3"),
    DIRICHLET_WATERFALL_START("7be49609"),
    DIRICHLET_WATERFALL_COMPLETE("67aec2ce"),
    DIRICHLET_RTB_START("811e561e"),
    DIRICHLET_RTB_COMPLETE("fc944aa2"),
    DIRICHLET_REVEAL_START("98ab39c1"),
    DIRICHLET_REVEAL_COMPLETE("2ee2c990"),

    // 广告加载拒绝 / 自动展示
    DIRICHLET_ADS_LOAD_REJECT("787559da"),
    DIRICHLET_ADS_LOAD_AUTO_SHOW("715c0c28"),
    // 缓存广告失效
    DIRICHLET_CACHE_AD_INVALID("1894845e"),

    //竞胜、竞败事件上传统计
    DIRICHLET_AD_WIN_LOSS_TRANSMISSION("c09c1070"),

    // 无效展示
    DIRICHLET_AD_INVALID_SHOW("13686c5c"),

    // 多样式模版信息流交互轨迹追踪
    DIRICHLET_ON_ITEM_SHOW("cc5a4ec1"),
    DIRICHLET_ON_ITEM_CLICK("9f41f97f"),
    DIRICHLET_ON_ITEM_ELSE_CLICK("53db3424"),

    // 模板子视图原生点击追踪
    DIRICHLET_SELF_NATIVE_CLICK("66b21a92"),

    // 关闭子视图原生点击追踪
    DIRICHLET_INJECT_CLOSE_VIEW_CLICK("562d003f"),

    // 关闭子视图添加/重新显示追踪
    DIRICHLET_INJECT_CLOSE_VIEW_ADD("a0f8dd0d"),

    // ====== 原生开屏相关埋点 ======
    // 原生开屏渲染开始
    DIRICHLET_NATIVE_SPLASH_RENDER_START("25916a92"),
    // 原生开屏倒计时开始
    DIRICHLET_NATIVE_SPLASH_COUNTDOWN_START("b3b9ba6c"),
    // 原生开屏跳过按钮显示
    DIRICHLET_NATIVE_SPLASH_SKIP_SHOW("757fd10c"),
    // 原生开屏跳过按钮点击
    DIRICHLET_NATIVE_SPLASH_SKIP_CLICK("bbafd8de"),
    // 原生开屏自动关闭
    DIRICHLET_NATIVE_SPLASH_AUTO_CLOSE("77626852"),
    // 原生开屏摇一摇触发
    DIRICHLET_NATIVE_SPLASH_SHAKE_TRIGGER("223ee2de"),

    // ====== 广告预加载埋点 ======
    // 预加载请求
    DIRICHLET_ADS_PRELOAD("609a8fb3"),

    // ====== 下载弹窗埋点 ======
    // 下载弹窗确认
    DIRICHLET_DOWNLOAD_ON_CONFIRM("70ec1a1d"),
    // 下载弹窗取消
    DIRICHLET_DOWNLOAD_ON_CANCEL("968970e5"),
    // 下载信息窗确认
    DIRICHLET_DOWNLOAD_WINDOW_CONFIRM("37679aeb"),

    // ====== 激励兜底交互轨迹 ======
    // 兜底胶囊呈现
    DIRICHLET_REWARD_FALLBACK_CAPSULE_SHOW("a460ab9f"),
    // 兜底倒计时完成
    DIRICHLET_REWARD_FALLBACK_COUNTDOWN_COMPLETE("2e797f8f"),
    // 兜底胶囊点击
    DIRICHLET_REWARD_FALLBACK_CAPSULE_CLICK("4d60450b"),
    // 兜底奖励
    DIRICHLET_REWARD_FALLBACK_REWARD("2a98a3fb"),
    // 兜底关闭结果
    DIRICHLET_REWARD_FALLBACK_CLOSE_RESULT("1e0cd451"),

    // ====== 实验埋点 ======
    // 实验变体分配
    EXPERIMENT_ASSIGNMENT("306d9f00"),
    // 实验曝光
    EXPERIMENT_EXPOSURE("fff00690"),
    // 实验结果
    EXPERIMENT_OUTCOME("bb84eac2"),
    /**
     * The lone semicolon closes the constant list so the field and constructor can follow; the
     * comma before it is legal in an enum and lets a constant be appended without editing the
     * previous line.
     */
    ;

    /**
     * Final and assigned only in the constructor, so each constant's code cannot change after the
     * enum class is initialised.
     */
    private final String hash;

    /**
     * Enum constructors are implicitly private; this one runs once per constant during class
     * initialisation and receives the literal written beside that constant.
     */
    SdkStatusEvent(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Reads the same field as getHash, so the two accessors always return identical values and
     * callers may use either.
     */
    public String getValue() {
        return hash;
    }

}
