// Stand-in for Facebook's SDK (not served here): the content of a game request.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final String objectId;
    private final ActionType actionType;
    private final String data;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        recipients = builder.recipients;
        objectId = builder.objectId;
        actionType = builder.actionType;
        data = builder.data;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String title;
        private String message;
        private List<String> recipients;
        private String objectId;
        private ActionType actionType;
        private String data;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
