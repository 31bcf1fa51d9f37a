/*
 * Collects the notification layer's shared keys and IDs: Intent extra keys, source tags,
 * notification type names, channel function keywords and integer notification IDs.
 * NotificationHelper posts and looks for the resident notification under NOTIFICATION_ID_RESIDENT,
 * and passes the start type to PermanentService under PERMANENT_SERVICE_KEY_TYPE. The string
 * values, not the constant names, are what get stored and compared. Every integer ID here is
 * distinct, so each reminder keeps its own tray entry, because Android replaces a posted
 * notification that reuses an ID.
 */
package com.weather.watch.notification

/**
 * Holds no state; every member is a const String or Int, so Java code can reach each one as a
 * static field.
 */
object Constants {
    /**
     * Extra keys are plain strings, so the reader must use the same constant as the writer;
     * differing text just yields a missing extra.
     */
    const val KEY_NOTIFICATION_TYPE = "key_notification_type"

    /**
     * Its text differs from KEY_NOTIFICATION_TYPE, so a source tag and a type can travel in the
     * same Intent without one overwriting the other.
     */
    const val KEY_NOTIFICATION_SOURCE = "key_notification_source"

    /** 常驻通知 ID */
    const val NOTIFICATION_ID_RESIDENT = 100

    /**
     * Source tags are matched as text, so renaming a constant is harmless, but changing its string
     * breaks values already stored or passed on.
     */
    const val SOURCE_HOME = "source_home"
    const val SOURCE_LOCK_SCREEN = "source_lock_screen"

    /**保活常驻通知栏 */
    const val NOTIFICATION_TYPE_PERMANENT = "notification_type_permanent"
    /**紧急通知栏，包括横幅提醒、紧急通告 */
    const val NOTIFICATION_TYPE_URGENT_BIG = "notification_type_urgent_big"

    /** 紧急通知栏，包括摇一摇提醒、休眠唤醒提醒、切换后台风向提醒 */
    const val NOTIFICATION_TYPE_URGENT_SMALL = "notification_type_urgent_small"

    /**场景化推送*/
    const val TYPE_PUSH_SCENE_NOT = 1

    /** 通知更新*/
    const val TYPE_VIEW_REFRESH = 2

    /** 场景化推送唯一标识 */
    const val SOURCE_SCENE_RESIDENT = "source_permanent"

    /**
     * The stored text is "source_non_scenario", which does not repeat the constant's name;
     * anything matching on this tag must use that text.
     */
    const val SOURCE_SCENE_NOT_SHOW = "source_non_scenario"

    const val SOURCE_SCREEN = "source_screen"

    /**
     *常驻通知栏的展示类型
     */
    const val PERMANENT_SERVICE_KEY_TYPE = "notification_type"


    // NotificationChannel 常驻类型通知 关键字

    /** 实况通知栏天气：中 */
    const val NC_PERMANENT_FUNC_WEATHER = "nc_permanent_func_weather"

    /** 实况通知栏天气：未授权定位状态 */
    const val NC_PERMANENT_FUNC_NOT_AUTH = "nc_permanent_func_not_auth"

    /** 实况通知栏天气：日 */
    const val NC_PERMANENT_FUNC_DAILY = "nc_permanent_func_daily"

    /** 实况通知栏天气：时 */
    const val NC_PERMANENT_FUNC_HOURLY = "nc_permanent_func_hourly"

    /** 实况通知栏预警 */
    const val NC_PERMANENT_FUNC_WARNING = "nc_permanent_func_warning"

    /** 实况通知栏新闻 */
    const val NC_PERMANENT_FUNC_NEWS = "nc_permanent_func_news"

    /**实况通知栏空气质量*/
    const val NC_PERMANENT_FUNC_AIR = "nc_permanent_func_air"
    /** 横幅提醒类型：雷达图 */
    const val NC_URGENT_FUNC_RADAR_MAPS = "nc_urgent_func_radar_maps"

    // NotificationChannel 紧急类型通知 关键字

    /** 横幅提醒类型：新闻 */
    const val NC_URGENT_FUNC_NEWS = "nc_urgent_func_news"

    /** 横幅提醒类型：汽车指数-洗车 */
    const val NC_URGENT_FUNC_CAR_WASH = "nc_urgent_func_car_wash"

    /** 横幅提醒类型：生活指数-紫外光 */
    const val NC_URGENT_FUNC_UV_LIGHT = "nc_urgent_func_uv_light"

    /** 横幅提醒类型：生活指数-能见度 */
    const val NC_URGENT_FUNC_VISIBILITY = "nc_urgent_func_visibility"

    /** 横幅提醒类型：生活指数-相对湿度 */
    const val NC_URGENT_FUNC_HUMIDITY = "nc_urgent_func_humidity"

    /** 横幅提醒类型：雨雪天气 */
    const val NC_URGENT_FUNC_RAIN_SNOW = "nc_urgent_func_rain_snow"

    /** 横幅提醒类型：生活指数-户外运动 */
    const val NC_URGENT_FUNC_OUTDOOR_SPORT = "nc_urgent_func_outdoor_sport"

    /** 横幅提醒类型：生活指数-室内运动 */
    const val NC_URGENT_FUNC_INDOOR_SPORT = "nc_urgent_func_indoor_sport"

    /** 横幅提醒类型：生活指数-钓鱼 */
    const val NC_URGENT_FUNC_FISHING = "nc_urgent_func_fishing"

    /** 横幅提醒类型：温差 */
    const val NC_URGENT_FUNC_TEMP_DIFF = "nc_urgent_func_temp_diff"

    /** 横幅提醒类型：日夜温差 */
    const val NC_URGENT_FUNC_TEMP_DIFF_DAY_NIGHT = "nc_urgent_func_temp_diff_day_night"

    /** 横幅提醒类型：空气质量 */
    const val NC_URGENT_FUNC_AIR_QUALITY = "nc_urgent_func_air_quality"
    /** 横幅提醒类型：降水预告 */
    const val NC_URGENT_FUNC_RAINFALL_FORECAST   = "nc_urgent_func_rainfall_forecast"
    /** 横幅提醒类型：风场预告 */
    const val NC_URGENT_FUNC_WIND_FORECAST   = "nc_urgent_func_wind_forecast"

    /**横幅提醒类型：今日最高最低温 */
    const val NC_URGENT_FUNC_TODAY_HIGH_TEMP_WEATHER = "nc_today_high_temp_weather"
    /**
     * This value and its high-temperature partner start with "nc_today_" rather than the
     * "nc_urgent_func_" prefix most urgent keywords share, so matching by that prefix would not
     * include them.
     */
    const val NC_URGENT_FUNC_TODAY_LOW_TEMP_WEATHER = "nc_today_low_temp_weather"

    /**横幅提醒类型：明日最高最低温 */
    const val NC_URGENT_FUNC_TOM_HIGH_TEMP_WEATHER = "nc_tom_high_temp_weather"
    /**
     * As with the today pair, the prefix is "nc_tom_", not "nc_urgent_func_".
     */
    const val NC_URGENT_FUNC_TOM_LOW_TEMP_WEATHER = "nc_tom_low_temp_weather"

    /** 横幅提醒类型：更新定位服务 */
    const val NC_URGENT_FUNC_LOCATION_SERVICE = "nc_urgent_func_location_service"
    /** 横幅提醒类型：预警天气 */
    const val NC_URGENT_FUNC_WARNING_WEATHER = "nc_urgent_func_warning_weather"
    /** 横幅提醒类型：首页切换到后台时天气提醒m*/
    const val NC_URGENT_FUNC_WEATHER_M = "nc_urgent_func_weather_m"
    /** 横幅提醒类型：首页切换到后台时天气提醒a*/
    const val NC_URGENT_FUNC_WEATHER_A = "nc_urgent_func_weather_a"
    /** 横幅提醒类型：首页切换到后台时天气提醒n*/
    const val NC_URGENT_FUNC_WEATHER_N = "nc_urgent_func_weather_n"

    /** notification id 定义开始 */
    const val NOTIFY_ID_WEATHER_M = 200

    /**
     * The three background-weather reminders take 200, 201 and 202, so one can be shown without
     * replacing another.
     */
    const val NOTIFY_ID_WEATHER_A  = 201

    const val NOTIFY_ID_WEATHER_N =202

    /** 消息：新闻 */
    const val NOTIFY_ID_NEWS = 203

    /** 消息：温差 */
    const val NOTIFY_ID_TEMP_DIFF = 204

    /** 消息：日夜温差 */
    const val NOTIFY_ID_TEMP_DIFF_DAY_NIGHT = 205

    /** 消息：空气质量 */
    const val NOTIFY_ID_AIR_QUALITY = 206

    /** 消息：生活指数-紫外光 */
    const val NOTIFY_ID_UV_LIGHT = 207

    /** 消息：生活指数-能见度 */
    const val NOTIFY_ID_VISIBILITY = 208

    /** 消息：生活指数-相对湿度 */
    const val NOTIFY_ID_HUMIDITY = 209

    /** 消息：雨雪天气 */
    const val NOTIFY_ID_RAIN_SNOW = 210

    /** 消息：生活指数-户外运动 */
    const val NOTIFY_ID_OUTDOOR_SPORT = 211

    /** 消息：生活指数-室内运动 */
    const val NOTIFY_ID_INDOOR_SPORT = 212

    /** 消息：生活指数-钓鱼 */
    const val NOTIFY_ID_FISHING = 213

    /** 消息：汽车指数-洗车 */
    const val NOTIFY_ID_CAR_WASH = 214

    /** 消息：更新定位服务 */
    const val NOTIFY_ID_LOCATION_SERVICE = 215

    /** 消息：预警天气 */
    const val NOTIFY_ID_WARNING_WEATHER = 216

    /** 消息：今日最高最低温提醒 */
    const val NOTIFY_ID_TODAY_HIGH_TEMP_WEATHER = 217
    /**
     * The low-temperature IDs sit at 234 and 235, outside the 200–218 run, so a high and a low
     * reminder each keep their own tray entry.
     */
    const val NOTIFY_ID_TODAY_LOW_TEMP_WEATHER = 234

    /** 消息：明日最高最低温提醒 */
    const val NOTIFY_ID_TOM_HIGH_TEMP_WEATHER = 218
    const val NOTIFY_ID_TOM_LOW_TEMP_WEATHER = 235

    /** 消息：其他消息 */
    const val NOTIFY_ID_OTHER_NOTIFY = 300


    /**新闻点击事件类型：key*/
    const val KEY_NOTIFICATION_FUNCTION_TYPE = "key_notification_function_type"

    /**新闻点击事件类型：新闻详情*/
    const val KEY_NOTIFICATION_NEWS_BEAN = "key_notification_news_bean"

    /**新闻点击事件类型：id*/
    const val KEY_NOTIFY_ID = "key_notify_id"

    /**新闻点击事件类型：值*/
    const val KEY_NOTIFICATION_POINT_VALUE = "key_notification_point_value"
}
