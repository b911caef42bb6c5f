/*
 * Shared string constants for usage statistics. Most are event names passed as the first argument
 * of StatisticsUtils.handlerStatistics. The EVENT_KEY_* constants name an extra parameter, and the
 * EVENT_VALUE_* and EVENT_CHAT_VALUE_* constants are values for those parameters, sent through the
 * three-argument overload. Some strings appear in more than one role, such as "board" and
 * "detail", so a value is told apart only by the argument position it is passed in.
 */
package com.galnero.data.statistics;

public interface IEvent {
    /**
     * Key names for the single map entry that the three-argument handlerStatistics attaches to an
     * event.
     */
    String EVENT_KEY_FROM = "from";

    String EVENT_KEY_LINE = "line";

    String EVENT_KEY_SHARE = "cxyj";

    String EVENT_KEY_ACTION = "action";

    /**
     * Values that go with EVENT_KEY_ACTION. The three-argument overload drops the whole event when
     * the value is empty, so these must stay non-empty strings.
     */
    String EVENT_VALUE_ACTION_ON = "on";

    String EVENT_VALUE_ACTION_OFF = "off";

    String EVENT_VALUE_ACTION_ALL = "all";


    /**
     * 提交上车信息储存成功并且去点击上车车票成功了 (afterSuccess)
     */
    String EVENT_BOARD = "board";


    /**
     * Event name with no description here; it is recorded only through the handler calls that pass
     * it.
     */
    String EVENT_CUPON_HOW = "cupon_how";


    /**
     * Event name for a finished search, separate from EVENT_SEARCH, which the existing comment
     * ties to clicking search or a suggestion.
     */
    String EVENT_SEARCH_DONE = "search_done";


    /**
     * 保存上车信息(点击确定之后)
     */
    String EVENT_INFO_SAVE = "info_save";


    /**
     * 提交上车信息之后的默认车票弹窗都是这样子
     */
    String EVENT_COUPON = "coupon";


    /**
     * 提交上车信息，其实车票并没有完全拼好，此时所有值走完了，提交默认车票信息 ,点击默认车票进入上车页面
     */
    String EVENT_BOARD_LIST = "board_list";


    /**
     * 默认车票弹窗所有值走完了，点击默认车票了
     */
    String EVENT_BOARD_SHOW = "board_show";


    /**
     * 提交底部车票(点击确定之后)
     */
    String EVENT_SEND = "send";


    /**
     * 上车页点击底部车票成功了(afterSuccess)
     */
    String EVENT_SEND_SUC = "send_suc";


    /**
     * 打开滚动页面
     */
    String EVENT_GUIDE_SHOW = "guide_show";


    /**
     * 打开滚动页面之后点击完成了
     */
    String EVENT_GUIDE_SLIDE = "guide_slide";


    /**
     * 上车页面点击我的车票
     */
    String EVENT_BOARD_GUIDE = "board_guide";


    /**
     * 上车页面拍照上车
     */
    String EVENT_BOARD_PIC = "board_pic";


    /**
     * 上车页面点击分享
     */
    String EVENT_BOARD_SHARE = "board_share";


    /**
     * 上车页面进入道
     */
    String EVENT_BOARD_STA = "board_sta";


    /**
     * 详情页上车车票点击我的车票
     */
    String EVENT_DETAIL_GUIDE = "detail_guide";


    /**
     * 详情页上车车票点击拍照上车
     */
    String EVENT_DETAIL_PIC = "detail_pic";


    /**
     * 详情页上车车票点击分享
     */
    String EVENT_DETAIL_SHARE = "detail_share";


    /**
     * 详情页上车车票点击进站
     */
    String EVENT_DETAIL_STA = "detail_sta";



    /**
     * 聊天
     */
    String EVENT_CHAT = "chat";

    /**
     * 聊天入口，目前有from=other和from=detail，不传为from=board
     */
    String EVENT_CHAT_VALUE_OTHER = "other";
    /**
     * Passed as the value of EVENT_KEY_FROM with EVENT_CHAT. The string is identical to the event
     * name EVENT_DETAIL.
     */
    String EVENT_CHAT_VALUE_DETAIL = "detail";
    /**
     * Same string as the event name EVENT_BOARD. In the chat case it is only ever a parameter
     * value, never an event name.
     */
    String EVENT_CHAT_VALUE_BOARD = "board";



    /**
     * Event name with no description here, used as the first argument of handlerStatistics.
     */
    String EVENT_NOMATCH = "nomatch";


    /**
     * Event name; the same text is also used as the chat entry value EVENT_CHAT_VALUE_DETAIL.
     */
    String EVENT_DETAIL = "detail";


    /**
     * 提交所有值之后显示上车车票
     */
    String EVENT_DETAIL_SHOW = "detail_show";


    /**
     * 详情页上车车票点击我的车票
     */
    String EVENT_DETAIL_LIST = "detail_list";


    /**
     * 详情页点击到上下车点地图页再返回详情页
     */
    String EVENT_DETAIL_CHANGE = "detail_change";



    /**
     * 添加乘客成功
     */
    String EVENT_ADD_TRAVELER = "add_traveler";


    /**
     * 长按手机屏幕解锁
     */
    String EVENT_MOVE = "move";


    /**
     * 搜索激活
     */
    String EVENT_FIL = "fil";


    /**
     * 点击搜索或者联想词条
     */
    String EVENT_SEARCH = "search";


    /**
     * 点击我的车票
     */
    String EVENT_TRIP = "trip";


    /**
     * 日历页面启动后完成选择并点击返回
     */
    String EVENT_TRAVELER_DONE = "traveler_done";


    /**
     * Event name with no description here, used as the first argument of handlerStatistics.
     */
    String EVENT_ORDER = "order";


    /**
     * Event name with no description here, used as the first argument of handlerStatistics.
     */
    String EVENT_INVITE = "invite";


    /**
     * 获取验证码
     */
    String EVENT_LOGIN_CELL = "login_cell";


    /**
     * 微信登录按钮被点击
     */
    String EVENT_WX_IN = "wx_in";


    /**
     * 手机号码登录成功后loading消失
     */
    String EVENT_LOGIN = "login";

    /**
     * 发现 Tab 加载成功
     */
    String EVENT_MORE = "more";

    /**
     * Joined without an underscore, unlike most multi-word names here such as more_city. The exact
     * text is what gets stored, so the spelling matters.
     */
    String EVENT_MORE_LINE = "moreline";

    /**
     * Joined without an underscore, like EVENT_MORE_LINE.
     */
    String EVENT_MORE_INFO = "moreinfo";



    /**
     * 服务
     */
    String EVENT_SERVICE = "service";

    /**
     * 微信登录成功
     */
    String EVENT_LOGIN_WX = "login_wx";



    /**
     * bind 页面加载出来
     */
    String EVENT_BOUND_WX = "bound_wx";



    /**
     * 获取微信二维码
     */
    String EVENT_WEIXIN_CLICK = "weixin_click";



    /**
     * 我的消息中心
     */
    String EVENT_MINE_INFO = "mine_info";



    /**
     * 钱包
     */
    String EVENT_WALLET = "wallet";



    /**
     * 投诉
     */
    String EVENT_COMPLAINT = "complaint";



    /**
     * 客服
     */
    String EVENT_HELP = "help";



    /**
     * 个人中心tab被点击
     */
    String EVENT_MINE = "MINE";


    /**
     * 数据加载成功展示门票
     */
    String EVENT_SHOW_TICKET = "show_ticket";

    /**
     * 区域专线
     */
    String EVENT_MOREBUS = "morebus";


    /**
     * 定制接单页面：加载完成
     */
    String EVENT_CUSTOM = "custom";

    /**
     * 定制接单页面：点击提单成功按钮时
     */
    String EVENT_CUSTOM_DONE = "custom_done";

    /**
     * 定制接单页面：接单说明的展开状态
     */
    String EVENT_CUSTOM_HOW = "custom_how";

    /**
     * 定制接单页面：点击定制接单
     */
    String EVENT_CUSTOM_CLICK = "custom_click";

    /**
     * 城市地址选择页：加载完成
     */
    String EVENT_MORE_CITY = "more_city";


    /**
     * 点击地图icon进入地图选点
     */
    String EVENT_SEARCH_MAP = "search_map";


    /**
     * 点击确定（到达站点后）
     */
    String EVENT_ARRIVE_SEND = "arrive_send";


    /**
     * 点击我的车票
     */
    String EVENT_ARRIVE = "arrive";
}
