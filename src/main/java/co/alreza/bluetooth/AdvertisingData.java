/*
 * Holds the name, address and service UUIDs parsed from one advertisement.
 */
package co.alreza.bluetooth;

import java.util.List;
import java.util.UUID;

public class AdvertisingData {
    public String name;
    public String address;
    List<UUID> uuids;
}
