// Stand-in for the AIHelp customer-support SDK and its server (not available here).
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

/**
 * A small working replacement: keeps the current user, answers the unread count (0, as no agent
 * writes here) and logs the conversations it opens, tag "AIHelp".
 */
public class AIHelpSupport {
    private static final String TAG = "AIHelp";

    private static boolean initialized;
    private static OnAIHelpInitializedCallback initializedCallback;
    private static UserConfig user;

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        Log.i(TAG, "init " + appKey + " " + domain + " " + appId + " " + language);
        initialized = true;
        if (initializedCallback != null) {
            initializedCallback.onAIHelpInitialized();
        }
    }

    /** Called once init has run, at once if it already has. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateUserInfo(UserConfig config) {
        user = config;
        Log.i(TAG, "updateUserInfo " + config);
    }

    public static void resetUserInfo() {
        user = null;
        Log.i(TAG, "resetUserInfo");
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        // No agent writes here, so the current user has no unread message.
        callback.onMessageCountArrived(0);
    }

    public static void showConversation(ConversationConfig config) {
        Log.i(TAG, "showConversation " + user + " " + config);
    }
}
