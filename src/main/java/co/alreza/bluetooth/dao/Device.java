package co.alreza.bluetooth.dao;

/**
 * The Entity representing bluetooth device used in database.
 */
public class Device {
}
