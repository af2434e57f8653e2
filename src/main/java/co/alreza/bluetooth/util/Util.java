/*
 * Static helpers that turn raw bytes into ints and widen signed values to their unsigned range.
 */
package co.alreza.bluetooth.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Util {

    /**
     * Arrays longer than four bytes return 0, and an empty array also yields 0. {0x01, 0x02} reads
     * as 0x0102 = 258.
     */
    public static int bytesToInt(byte[] b) {
        if(b.length > 4) {
            return 0;
        }

        ByteBuffer buf = ByteBuffer.allocate(4 );

        // left-pad with zeros so the bytes are read as a big-endian int
        for(int i = 0; i < 4 - b.length; i++) {
            buf.put((byte)0);
        }

        buf.put(b);
        ((Buffer) buf).flip();

        return buf.getInt();
    }

    public static int toUnsignedShort(int s) {
        // A sign-extended 16-bit value maps into 0..65535, so -1 becomes 65535.
        return s < 0 ? s + 0x10000 : s;
    }

    public static long toUnsignedLong(long s) {
        return s < 0 ? s + 0x100000000L : s;
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

}
