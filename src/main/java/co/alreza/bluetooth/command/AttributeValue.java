/*
 * Public CommandValue subclass carrying the int or double payloads that commands dispatch as
 * attributes.
 */
package co.alreza.bluetooth.command;

public class AttributeValue extends CommandValue {
    private AttributeValue() {}

    public AttributeValue(int n) {
        super(n);
    }

    public AttributeValue(double n) {
        super(n);
    }
}
