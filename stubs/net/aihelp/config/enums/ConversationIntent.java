// Stand-in for the AIHelp SDK's conversation intents (not available here).
package net.aihelp.config.enums;

/**
 * The intent a conversation opens with.
 */
public enum ConversationIntent {
    BOT_SUPPORT
}
