/*
 * Builds a byte payload that frames one or more ByteWriter records, or holds a text message
 * instead of bytes. Both writer constructors write '{', then each record as a 16-bit little-endian
 * id, two zero bytes, a 16-bit little-endian length and the record's bytes, with ':' between
 * records, then '}'. Depending on AppConfig.sessionKey and the tag, a leading record carrying that
 * key and a trailing record with id 2207 are added around the caller's writers. The getters only
 * return what a constructor stored.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Payload {

	private int tag;
	/**
	 * Framed bytes from either writer constructor; the text constructor leaves it null.
	 */
	private byte[] data;
	/**
	 * Set to 0 by both writer constructors and to 2 by the text constructor; nothing in this class
	 * changes it afterwards.
	 */
	private int state;
	private String text;
	private int msgType;

	/**
	 * Tag 100 frames the given writer alone. Any other tag appends a record from a fresh
	 * ByteWriter(2207) with nothing written to it, and also prepends a record with id 2925 holding
	 * AppConfig.sessionKey when that key is nonzero.
	 */
	public Payload(ByteWriter writer, int tag) {
		ByteWriter[] writers;
		if (tag == 100) {
			writers = new ByteWriter[] { writer };
		} else if (AppConfig.sessionKey != 0) {
			writers = new ByteWriter[3];
			writers[0] = new ByteWriter(2925);
			writers[0].writeLong(AppConfig.sessionKey);
			writers[1] = writer;
			writers[2] = new ByteWriter(2207);
		} else {
			writers = new ByteWriter[2];
			writers[0] = writer;
			writers[1] = new ByteWriter(2207);
		}
		data = null;
		state = 0;
		this.tag = tag;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try  {
			os.write('{');
			for(int i = 0; i < writers.length; i++) {
				// record: id (little-endian 16 bit), two zero bytes, length (little-endian 16 bit), bytes
				os.write(writers[i].getId() & 255);
				os.write(writers[i].getId() >>> 8 & 255);
				os.write(0);
				os.write(0);
				// Only the low 16 bits of the length reach the header, so a record of 70000 bytes
				// is announced as 4464 while all 70000 bytes are still written.
				os.write(writers[i].toByteArray().length & 255);
				os.write(writers[i].toByteArray().length >>> 8 & 255);
				os.write(writers[i].toByteArray());
				// Separators go only between records, so two records give '{', record, ':',
				// record, '}'.
				if (i < writers.length - 1) os.write(':');
			}
			os.write('}');
		} catch (Exception e) {}
		data = os.toByteArray();

		try { os.close(); } catch (IOException e) { }
	}

	/**
	 * Frames every writer in the array in order, with no tag 100 shortcut: the 2207 record always
	 * ends the list and the session key record leads it when the key is nonzero. An empty array
	 * still yields the trailing record.
	 */
	public Payload(ByteWriter[] pl, int tag) {
		ByteWriter[] writers = null;
		if (AppConfig.sessionKey != 0) {
			writers = new ByteWriter[pl.length + 2];
			writers[0] = new ByteWriter(2925);
			writers[0].writeLong(AppConfig.sessionKey);
			for (int i = 0; i < pl.length; i++) {
				writers[i + 1] = pl[i];
			}
			writers[writers.length - 1] = new ByteWriter(2207);
		} else {
			writers = new ByteWriter[pl.length + 1];
			for (int i = 0; i < pl.length; i++) {
				writers[i] = pl[i];
			}
			writers[writers.length - 1] = new ByteWriter(2207);
		}
		data = null;
		state = 0;
		this.tag = tag;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try  {
			os.write('{');
			for(int i = 0; i < writers.length; i++) {
				os.write(writers[i].getId() & 255);
				os.write(writers[i].getId() >>> 8 & 255);
				os.write(0);
				os.write(0);
				os.write(writers[i].toByteArray().length & 255);
				os.write(writers[i].toByteArray().length >>> 8 & 255);
				os.write(writers[i].toByteArray());
				if (i < writers.length - 1) os.write(':');
			}
			os.write('}');
		} catch (Exception e) {}
		data = os.toByteArray();

		try { os.close(); } catch (IOException e) { }
	}

	/**
	 * In the text form no data is built, so getData returns null. getState is always 2, and the
	 * second argument is what getMsgType returns.
	 */
	public Payload(String message, int msgType, int tag) {
		this.state = 2;
		this.text = message;
		this.msgType = msgType;
		this.tag = tag;
	}

	public final int getTag() {
		return tag;
	}

	public final int getMsgType() {
		return msgType;
	}

	public final String getText() {
		return text;
	}

	public final int getState() {
		return state;
	}

	public final byte[] getData() {
		return data;
	}
}
