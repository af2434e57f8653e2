package co.alreza.app.model.dao;

/**
 * A raw ride info received from the web socket.
 */
public class RawRideInfo {

    private Long id;

    public RawRideInfo() {
    }

    public RawRideInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


}
