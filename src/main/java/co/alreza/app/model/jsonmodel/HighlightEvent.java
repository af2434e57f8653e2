/*
 * Event with an extra highlightType string; no code here sets it, and only the getter reads it.
 */
package co.alreza.app.model.jsonmodel;

import co.alreza.app.model.dao.Event;

public class HighlightEvent extends Event {

    private String highlightType;

    public HighlightEvent() {
    }

    public String getHighlightType() {
        return highlightType;
    }

}
