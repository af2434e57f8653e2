package co.alreza.app.model.dao;

/**
 * A raw location fix as the location provider gave it.
 */
public class RawLocation {

    private Long id;

    public RawLocation() {
    }

    public RawLocation(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


}
