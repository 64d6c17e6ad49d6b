/*
 * Builds a binary record in memory: the write methods append little-endian integers, UTF-8 strings
 * and byte arrays with 16-bit length prefixes, and string lists, to a DataOutputStream over a
 * ByteArrayOutputStream. toByteArray returns all bytes written so far. The constructor's id is
 * only stored and read back by getId.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ByteWriter {
    private ByteArrayOutputStream buffer;
    private DataOutputStream stream;
    private int id;
    private boolean enabled;

    public ByteWriter(int id) {
        this.buffer = new ByteArrayOutputStream();
        this.stream = new DataOutputStream(this.buffer);
        this.id = id;
        this.enabled = false;
    }

    /**
     * id stays 0 and enabled stays false, the field defaults.
     */
    public ByteWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.stream = new DataOutputStream(this.buffer);
    }

    /**
     * Writes the low 8 bits. I/O failures here and in the other integer writers become a
     * RuntimeException with no cause.
     */
    public final void writeByte(int value) {
        try {
            this.stream.writeByte(value);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    // Little-endian 16-bit value
    public final void writeShort(int value) {
        // 0x1234 is written as 0x34 then 0x12. Bits above 16 are dropped.
        try {
            this.stream.write(value & 255);
            this.stream.write(value >>> 8 & 255);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    // Little-endian 32-bit value
    public final void writeInt(int value) {
        try {
            this.stream.write(value & 255);
            this.stream.write(value >>> 8 & 255);
            this.stream.write(value >>> 16 & 255);
            this.stream.write(value >>> 24 & 255);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    // Little-endian 64-bit value
    public final void writeLong(long value) {
        try {
            this.stream.write((int)(value & 255L));
            this.stream.write((int)(value >>> 8 & 255L));
            this.stream.write((int)(value >>> 16 & 255L));
            this.stream.write((int)(value >>> 24 & 255L));
            this.stream.write((int)(value >>> 32 & 255L));
            this.stream.write((int)(value >>> 40 & 255L));
            this.stream.write((int)(value >>> 48 & 255L));
            this.stream.write((int)(value >>> 56 & 255L));
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public final void writeString(String value) {
        try {
            // The prefix counts encoded bytes, not characters, and keeps only 16 bits, so text
            // must encode to at most 65535 bytes. Exceptions are caught below and the call returns
            // normally.
            byte[] bytes = value.getBytes("UTF-8");
            this.writeShort(bytes.length);
            this.stream.write(bytes);
        }
        catch (Exception ex) {
        }
    }

    public final void writeBytes(byte[] bytes) {
        this.writeShort(bytes.length);
        for (int index = 0; index < bytes.length; ++index) {
            this.writeByte(bytes[index]);
        }
    }

    public final int getId() {
        return this.id;
    }

    public final byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    /**
     * Writes a 16-bit count, then each element as a prefixed string. Every element must be a
     * String.
     */
    public final void writeStrings(Vector values) {
        int count = values.size();
        this.writeShort(count);
        for (int index = 0; index < count; ++index) {
            this.writeString((String)values.elementAt(index));
        }
    }

    /**
     * After this both streams are null. toByteArray throws NullPointerException, and every write
     * except writeString throws RuntimeException.
     */
    public final void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
            if (this.buffer != null) {
                this.buffer.close();
            }
            this.stream = null;
            this.buffer = null;
        }
        catch (IOException ex) {}
    }
}
