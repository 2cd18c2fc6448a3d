// Stand-in for the AIHelp SDK's conversation settings (not available here).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/**
 * How a conversation opens: its intent and whether the bot page shows the human-support button.
 */
public class ConversationConfig {
    private ConversationIntent intent;
    private boolean humanSupportButton;

    @Override
    public String toString() {
        return "{intent=" + intent + ", humanSupportButton=" + humanSupportButton + "}";
    }

    public static class Builder {
        private final ConversationConfig config = new ConversationConfig();

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            config.humanSupportButton = show;
            return this;
        }

        public Builder setConversationIntent(ConversationIntent intent) {
            config.intent = intent;
            return this;
        }

        public ConversationConfig build() {
            return config;
        }
    }
}
