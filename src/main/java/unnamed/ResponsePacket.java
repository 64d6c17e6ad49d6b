package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * ResponsePacket
 * ==============
 */
public final class ResponsePacket {
    
    public Hashtable fields = new Hashtable();

    /**
     * <p>数据类型
     */
    public int dataType;
    
    private byte[] rawData;

    private int msgType; // of the corresponding request

    public String errorMessage = null;

    public String text = "";

    public final void onReceive(byte[] content) {
        switch (msgType) {
        // Bodies for message types 998 and 999 are kept raw and never parsed into fields.
        case 998:
        case 999:
            rawData = content;
            break;

        default:
            parseFields(content, true);
            break;
        }
    }

    /**
     * Each record is a two-byte tag, two ignored bytes, a byte array, and then '}' to end or ':'
     * to continue. On error the stack trace is printed and fields read so far are kept.
     */
    private void parseFields(byte[] bytes, boolean blankspaces) {
        DataReader m = new DataReader(bytes);
        try {
            // skip ahead to the first '{' or ':'
            while (blankspaces) {
                int c = m.readByte();
                if (c == -1) 
                    throw new IOException(" DATA" );
                if (c == '{' || c == ':')
                    break;
            }
            int question = m.readUnsignedShort();
            // two bytes skipped
            m.readByte();		
            m.readByte();
            byte[] answer = m.readByteArray();
            byte b = (byte)m.readByte();
            if (b == '}') {
            	// Tag 0 is read but never stored.
            	if (question != 0){
	                String tag = Integer.toString(question);
	                fields.put(tag, answer);
            	}
            } else if (b == ':') {
            	if (question != 0){
	                String tag = Integer.toString(question);
	                fields.put(tag, answer);
            	}
                // Each following field recurses once, so stack depth grows with the field count.
                parseFields(m.readRemaining(), false);
            } else {
                throw new IOException("BAD DATA" );
            }        
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setMsgType(int mt) {
        msgType = mt;
    }

    public final int getMsgType() {
        return msgType;
    }
    
    public final byte[] getField(int tag) {
        // Fields are keyed by the tag's decimal string.
        return (byte[]) fields.get(Integer.toString(tag));
    }

    public final byte[] getRawData() {
        return rawData;
    }
}
