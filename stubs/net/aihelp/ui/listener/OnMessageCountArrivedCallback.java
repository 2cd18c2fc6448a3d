// Stand-in for the AIHelp SDK's unread-count listener (not available here).
package net.aihelp.ui.listener;

/**
 * Told the current user's unread message count.
 */
public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int unreadCount);
}
