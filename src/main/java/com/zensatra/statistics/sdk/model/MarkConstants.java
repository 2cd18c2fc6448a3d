/*
 * Event name strings for the app and game steps, from activation and start through login, role
 * creation, entering the game and recharge; INTO_GAME is sent as "start_game".
 */
package com.zensatra.statistics.sdk.model;

public class MarkConstants {
    /**
     * 激活设备
     */
    public static final String APP_ACTIVE = "app_active";
    /**
     * 启动app
     */
    public static final String APP_START = "app_start";

    /**
     * 登录
     */
    public static final String APP_LOGIN = "app_login";

    /**
     * 创建角色
     */
    public static final String CREATE_ROLE = "create_role";

    /**
     * 进入游戏
     */
    public static final String INTO_GAME = "start_game";

    /**
     * 充值
     */
    public static final String RECHARGE = "recharge";
}
