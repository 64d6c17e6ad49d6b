package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads what ByteWriter writes: numbers low byte first, strings and byte arrays behind a 16-bit
 * length, lists behind a 16-bit count. Past the end readByte returns -1 and every other byte
 * reads as 0, so a cut-off record reaches the frame's marker test instead of throwing.
 */
public final class DataReader {
    private InputStream in;

    public DataReader(byte[] data) {
        this.in = new ByteArrayInputStream(data);
    }

    /** A stream source blocks until each byte arrives. */
    public DataReader(InputStream in) {
        this.in = in;
    }

    private int next() {
        try {
            return in.read();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private int nextOrZero() {
        int b = next();
        return b < 0 ? 0 : b;
    }

    /** One byte, sign-extended; -1 at the end of the data. */
    public final int readByte() {
        int b = next();
        return b < 0 ? -1 : (byte) b;
    }

    public final int readUnsignedShort() {
        return nextOrZero() | (nextOrZero() << 8);
    }

    public final int readSignedShort() {
        return (short) readUnsignedShort();
    }

    public final int readInt24() {
        int value = nextOrZero() | (nextOrZero() << 8) | (nextOrZero() << 16);
        return (value << 8) >> 8;
    }

    public final int readInt() {
        return nextOrZero() | (nextOrZero() << 8) | (nextOrZero() << 16) | (nextOrZero() << 24);
    }

    public final int readSignedInt() {
        return readInt();
    }

    public final long readLong() {
        long low = readInt() & 0xFFFFFFFFL;
        return low | ((long) readInt() << 32);
    }

    public final byte[] readFourBytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) nextOrZero();
        }
        return bytes;
    }

    public final byte[] readByteArray() {
        return readFourBytes(readUnsignedShort());
    }

    public final String readUtf8() {
        try {
            return new String(readByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final String[] readStringArray() {
        String[] values = new String[readUnsignedShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readUtf8();
        }
        return values;
    }

    public final Vector readStringVector() {
        int count = readUnsignedShort();
        Vector values = new Vector(count);
        for (int i = 0; i < count; i++) {
            values.addElement(readUtf8());
        }
        return values;
    }

    public final int[] readIntArray() {
        int[] values = new int[readUnsignedShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt();
        }
        return values;
    }

    /** Every byte not read yet. */
    public final byte[] readRemaining() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = next()) >= 0) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
