/*
 * Holds one autocomplete suggestion, made of a title, a subtitle, an integer type and its
 * ExploreArgs, all set once in the constructor and only read afterwards.
 */
package co.alreza.app.model.container;

public class AutoCompeteItem {
    private String title;
    private String subtitle;
    private int type;
    private ExploreArgs exploreArgs;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }

    public ExploreArgs getExploreArgs() {
        return exploreArgs;
    }

    public AutoCompeteItem(String title, String subtitle, int type, ExploreArgs exploreArgs) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.exploreArgs = exploreArgs;
    }
}
