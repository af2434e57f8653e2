/*
 * Wraps an EventComment or a RouteComment in one display object. Each constructor copies the id,
 * author, avatar key, full name, content, timestamp and the deleted and dirty flags, reading a
 * null flag as false. Identity rests on the comment id alone: equals matches any of the three
 * comment types by id, so a view model can be matched against its source comment.
 * isFromCurrentUser compares the stored author's id with the signed-in user's id.
 */
package co.alreza.app.model.viewmodel;

import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.RouteComment;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.jsonmodel.User;

public class CommentViewModel {

    private String id;
    private String userAvatarKey;
    private String fullName;
    private String content;
    private long createdAt;
    private SimpleUser user;
    private boolean deleted;
    private boolean dirty;

    public void setContent(String content) {
        this.content = content;
    }

    private CommentViewModel() { }

    /**
     * The comment must carry a user, since the name, avatar key and user are all read from it.
     */
    public CommentViewModel(EventComment c) {
        id = c.getId();
        userAvatarKey = c.getUser().getUserAvatarKey();
        fullName = c.getUser().getFullName();
        content = c.getContent();
        createdAt = c.getCreatedAt();
        user = c.getUser();
        // A null Boolean is read as false, so no unboxing of null happens here.
        deleted = c.getDeleted() != null ? c.getDeleted() : false;
        dirty = c.getDirty() != null ? c.getDirty() : false;
    }

    public CommentViewModel(RouteComment c) {
        id = c.getId();
        userAvatarKey = c.getUser().getUserAvatarKey();
        fullName = c.getUser().getFullName();
        content = c.getContent();
        createdAt = c.getCreatedAt();
        user = c.getUser();
        deleted = c.getDeleted() != null ? c.getDeleted() : false;
        dirty = c.getDirty() != null ? c.getDirty() : false;

    }

    public String getId() {
        return id;
    }

    public String getUserAvatarKey2() {
        return userAvatarKey;
    }

    public String getFullName2() {
        return fullName;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public SimpleUser getUser() {
        return user;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Needs a signed-in user and an author id on this comment. The ids are compared by value.
     */
    public boolean isFromCurrentUser() {
        return getUser().getUserId().equals(User.currentUser().userId);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof EventComment) {
            EventComment comment = (EventComment) o;
            return id.equals(comment.getId());
        }

        if (o instanceof RouteComment) {
            RouteComment comment = (RouteComment) o;
            return id.equals(comment.getId());
        }

        if (o instanceof CommentViewModel) {
            CommentViewModel comment = (CommentViewModel) o;
            return id.equals(comment.getId());
        }

        return false;
    }
}
