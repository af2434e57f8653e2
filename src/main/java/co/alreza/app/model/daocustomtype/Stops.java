/*
 * A plain list of Stop entries that StopsConverter stores as one JSON column.
 */
package co.alreza.app.model.daocustomtype;

import co.alreza.app.model.jsonmodel.Stop;

import java.util.ArrayList;

public class Stops extends ArrayList<Stop> {
}
