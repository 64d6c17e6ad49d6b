/*
 * Holds an event code: the public constructor keeps code for getType to return, and drops type and
 * info.
 */
package unnamed;

public final class Message {
	private int category = 0;

	private Message(int code, Object info) {
		
	}

	public Message(int code, int type, Object info) {
		this(0, info);
		this.category = code;
	}

	public final int getType() {
		return this.category;
	}
}
