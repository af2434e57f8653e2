/*
 * A plain list of Coordinate points that CoordinatesConverter stores as one JSON column.
 */
package co.alreza.app.model.daocustomtype;

import co.alreza.app.model.jsonmodel.Coordinate;

import java.util.ArrayList;

public class Coordinates extends ArrayList<Coordinate> {
}
