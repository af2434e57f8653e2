/*
 * Callback receiving an explore task's parsed result, or null on failure.
 */
package co.alreza.app.controller.trip.explore;

import co.alreza.app.model.container.SearchResult;

public interface OnExploreTaskCompleted {
    void onExploreCompleted(SearchResult result);
}
