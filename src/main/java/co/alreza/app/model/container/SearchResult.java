/*
 * Result of one search: the query text, an exact-match flag and the matching TripItem list.
 */
package co.alreza.app.model.container;

import java.util.List;

public class SearchResult {
    public String query;
    public boolean exactMatch;
    public List<TripItem> trips;
}
