/*
 * Read-only pair of Elevation.Location points for the northeast and southwest corners; the class
 * has no setters or constructor that fills them.
 */
package co.alreza.app.model.jsonmodel.response.nearbyresponse;

public class Viewport {

    private co.alreza.app.model.jsonmodel.response.Elevation.Location northeast;
    private co.alreza.app.model.jsonmodel.response.Elevation.Location southwest;

    public co.alreza.app.model.jsonmodel.response.Elevation.Location getNortheast() {
        return northeast;
    }

    public co.alreza.app.model.jsonmodel.response.Elevation.Location getSouthwest() {
        return southwest;
    }


}
