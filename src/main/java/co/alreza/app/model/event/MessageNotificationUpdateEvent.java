package co.alreza.app.model.event;

/**
 * A pushed message from the user userId, posted while the chat screen is in front.
 */
public class MessageNotificationUpdateEvent {
    private String userId;
    private String title;
    private String content;

    public MessageNotificationUpdateEvent(String userId, String title, String content) {
        this.userId = userId;
        this.title = title;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
