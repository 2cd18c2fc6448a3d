/*
 * Bridges the AIHelp customer-service SDK to Unity. init stores the activity and starts the SDK;
 * once the SDK reports ready, it sets the device ID as the user and starts unread-count polling.
 * open and openOnly replace the user info, restart polling and show the bot conversation page.
 * Every unread count passes through onUnreadCountChanged, which keeps it in the static
 * curUnreadCount and sends it as JSON to the Unity object "Main".
 */
package com.qk.util;

import android.app.Activity;
import android.util.Log;

import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.unity3d.player.UnityPlayer;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QiYuUtil {
    private static String QiYuTag = "kefu_jnicall";
    /**
     * Set only by init, so getActivity returns null until init has run.
     */
    private static Activity mainActivity;



    // AIHelp 的 appId、appKey、域名
    public static String appId = "YOUR_AIHELP_APP_ID";
    public static String appKey = "YOUR_AIHELP_APP_KEY";
    public static String domain = "helpdesk.example";

    /**
     * Unity object and method that UnitySendMessage targets; they have to match the names of an
     * object and method in the running Unity scene.
     */
    public static final String addressee = "Main";
    public static final String OnQiYuCallback = "OnQiYuCallback";

    // 当前未读数
    public static int curUnreadCount = 0;

    // 初始化 AIHelp 客服
    public static void init(Activity mainActivity) {
        QiYuUtil.mainActivity = mainActivity;
        //注意参数的顺序：appKey，domain，appId，language
        AIHelpSupport.init(mainActivity, appKey, domain, appId,"en");
        //设置初始化完成的回调
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized() {
                //AIHelpSupport sdk 初始化完成
                Log.d(QiYuTag, "onAIHelpInitialized -> startUnreadMessageCountPolling ");

                // 使用设备唯一标识作为用户ID
                UserConfig config = new UserConfig.Builder()
                        .setUserId(JZStatisticsHelper.getInstance().getDevice())
                        .setUserTags("")
                        .build();
                // This device-based user is later overwritten when open or openOnly supplies the
                // game's own uid.
                AIHelpSupport.updateUserInfo(config);

                // Each count reported by polling goes through onUnreadCountChanged, so the stored
                // value and Unity stay in step.
                AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
                    @Override
                    public void onMessageCountArrived(int unreadCount) {
                        onUnreadCountChanged(unreadCount);
                    }
                });
            }
        });
    }

    public static Activity getActivity()
    {
        return mainActivity;
    }

    // 用户登出，在退出游戏账号时调用
    public static void logout(){
        AIHelpSupport.resetUserInfo();
        Log.i(QiYuTag,"logout");
    }

    //游戏调用接口进入客服会话界面，弹出客服界面
    public static boolean open(String uid, String uName, String attachedInfo,String tags) {
        Log.d(QiYuTag, attachedInfo);
        Log.d(QiYuTag, tags);

        // Clears the badge before the conversation opens; the message goes to Unity only when the
        // count is positive, so a zero count sends nothing.
        if (curUnreadCount > 0) {
            onUnreadCountChanged(0);
        }

        // 服务器号serverId
        String serverId="";
        // With attachedInfo {"serverId":1024} serverId becomes "1024"; a missing, zero or
        // non-numeric value makes optLong return 0 and leaves "". Invalid JSON is caught and also
        // leaves "".
        try{
            JSONObject obj = new JSONObject(attachedInfo);
            if(obj.optLong("serverId")!=0){
            serverId=Long.toString(obj.optLong("serverId"));
            }
        }catch (JSONException e){
        }

        /**
         * 客服里的用户管理
         */
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(uid)
                .setUserName(uName)
                .setServerId(serverId)
                .setUserTags(tags)
                .setCustomData(attachedInfo)
                .build();

        // The whole attachedInfo string goes to the SDK unparsed as custom data, alongside the
        // extracted serverId.
        AIHelpSupport.updateUserInfo(userConfig);

        /**
         * 添加未读信息监听
         */
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int unreadCount) {
                onUnreadCountChanged(unreadCount);
            }
        });


        //打开客服会话界面
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        // Opens on the bot page and keeps the button for reaching a human agent visible there.
        conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        conversationBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
        AIHelpSupport.showConversation(conversationBuilder.build());

        // Returns true whenever the steps above complete without throwing.
        return true;
    }
    /**
     * Follows the same steps as open, but sets only uid and tags, with no name, server or custom
     * data, and returns nothing.
     */
    public static void openOnly(String uid,String tags) {


        if (curUnreadCount > 0) {
            onUnreadCountChanged(0);
        }

        /**
         * 客服里的用户管理
         */
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(uid)
                .setUserTags(tags)
                .build();

        AIHelpSupport.updateUserInfo(userConfig);

        /**
         * 添加未读信息监听
         */
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int unreadCount) {
                onUnreadCountChanged(unreadCount);
            }
        });

        //打开客服会话界面
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        conversationBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
        AIHelpSupport.showConversation(conversationBuilder.build());

    }


    /**
     * Returns the last stored count: 0 before the first callback, and 0 again after an open that
     * reset it.
     */
    public static int getUnreadCount() {
        return curUnreadCount;
    }

    // 记录未读数并通知 Unity
    public static void onUnreadCountChanged(int unreadCount) {
        Log.i(QiYuTag, "更新客户端未读消息数：" + unreadCount);
        // Stored before sending, so getUnreadCount matches what Unity received; a count of 3 sends
        // {"onUnreadCountChange":3} to Main.OnQiYuCallback.
        curUnreadCount = unreadCount;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onUnreadCountChange", unreadCount);
            // 通知 Unity 未读数更新
            UnityPlayer.UnitySendMessage(addressee, OnQiYuCallback, jsonObject.toString());
        } catch (Exception e) {
            // ignore
        }
    }

    public static void addUnreadCountChangeListener(boolean joinTagToRobotUser) {
    }
}
