/*
 * Callback interface reporting a new value of one attribute type on a peripheral.
 */
package co.alreza.bluetooth;

import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;

public interface AttributeListener {
    public void onAttributeChanged(MGPeripheral peripheral, AttributeType type, AttributeValue value);
}
