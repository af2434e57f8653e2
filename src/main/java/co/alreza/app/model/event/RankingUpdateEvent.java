package co.alreza.app.model.event;

/**
 * The own rank in a group ride and the number of riders it is counted among.
 */
public class RankingUpdateEvent {
    private String rank;
    private String total;

    public RankingUpdateEvent(String rank, String total) {
        this.rank = rank;
        this.total = total;
    }

    public String getRank() {
        return rank;
    }

    public String getTotal() {
        return total;
    }
}
