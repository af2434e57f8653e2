package co.alreza.app.model.event;

/**
 * This message is to remind the app about the bookmark changes.
 */

public class BookmarkUpdateEvent {
    private String bookmarkId;

    /**
     * Carries only the changed bookmark's id, stored as passed.
     */
    public BookmarkUpdateEvent(String id) {
        bookmarkId = id;
    }

    public String getBookmarkId() {
        return bookmarkId;
    }
}
