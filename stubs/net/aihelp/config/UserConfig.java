// Stand-in for the AIHelp SDK's user settings (not available here).
package net.aihelp.config;

/**
 * The support user: id, name, server id, tags and custom data.
 */
public class UserConfig {
    private String userId;
    private String userName;
    private String serverId;
    private String userTags;
    private String customData;

    @Override
    public String toString() {
        return "{userId=" + userId + ", userName=" + userName + ", serverId=" + serverId
                + ", tags=" + userTags + ", customData=" + customData + "}";
    }

    public static class Builder {
        private final UserConfig config = new UserConfig();

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            config.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            config.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            config.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            config.customData = customData;
            return this;
        }

        public UserConfig build() {
            return config;
        }
    }
}
