package co.alreza.app.model.event;

/**
 * A pushed comment for the event or route targetId, posted while a comment screen is in front.
 */
public class CommentNotificationUpdateEvent {
    private String targetId;
    private String title;
    private String message;

    public CommentNotificationUpdateEvent(String targetId, String title, String message) {
        this.targetId = targetId;
        this.title = title;
        this.message = message;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
