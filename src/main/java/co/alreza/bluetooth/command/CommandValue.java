/*
 * Stores a value as big-endian bytes written by ByteBuffer: an int gives 4 bytes, a double gives
 * 8, and no argument gives an empty array. The accessors decode those same bytes.
 */
package co.alreza.bluetooth.command;

import co.alreza.bluetooth.util.Util;

import java.nio.ByteBuffer;

abstract class CommandValue {
    protected byte[] data;

    public CommandValue() {
        data = new byte[0];
    }

    public CommandValue(int n) {
        data = ByteBuffer.allocate(Integer.SIZE / 8).putInt(n).array();
    }

    public CommandValue(double n) {
        data = ByteBuffer.allocate(Double.SIZE / 8).putDouble(n).array();
    }

    public int toInt() {
        return Util.bytesToInt(data);
    }

    @Override
    public String toString() {
        return new String(data);
    }

    public double toDouble() {
        // getDouble needs 8 bytes, so only values built from a double decode here.
        return ByteBuffer.wrap(data).getDouble();
    }
}
