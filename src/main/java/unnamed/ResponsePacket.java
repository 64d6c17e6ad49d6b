/*
 * Holds one parsed server response. setMsgType must be called before onReceive, because the
 * message type decides the path: types 998 and 999 keep the body as raw bytes, and all others are
 * parsed into the fields table. Field ids become decimal-string keys, which getField rebuilds from
 * an int id.
 */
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
     * <p>HTTP 状态码
     */
    public int responseCode;
    
    private byte[] rawData;

    private int msgType; // of the corresponding request

    public String redirectUrl = null;

    public String text = "";

    public final void onReceive(byte[] content) {
        switch (msgType) {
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
     * After skipping to the first '{' or ':', each record is an unsigned-short id, two ignored
     * bytes, a byte array as DataReader reads it, and a terminator byte. ':' means another record
     * follows and is parsed recursively from the remaining bytes; '}' ends the packet. On a read
     * error the stack trace is printed and fields already stored are kept.
     */
    private void parseFields(byte[] bytes, boolean skipToMarker) {
        DataReader reader = new DataReader(bytes);
        try {
            // skip ahead to the first '{' or ':'
            while (skipToMarker) {
                int c = reader.readByte();
                // -1 marks the end of the data, so input with no marker at all fails here.
                if (c == -1) 
                    throw new IOException(" DATA" );
                if (c == '{' || c == ':')
                    break;
            }
            int fieldId = reader.readUnsignedShort();
            // two bytes skipped
            reader.readByte();		
            reader.readByte();
            byte[] fieldData = reader.readByteArray();
            byte b = (byte)reader.readByte();
            if (b == '}') {
            	// Records with id 0 are read but not stored.
            	if (fieldId != 0){
	                String tag = Integer.toString(fieldId);
	                fields.put(tag, fieldData);
            	}
            } else if (b == ':') {
            	if (fieldId != 0){
	                String tag = Integer.toString(fieldId);
	                fields.put(tag, fieldData);
            	}
                // The recursion is one level deeper for each ':'-separated record.
                parseFields(reader.readRemaining(), false);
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
        return (byte[]) fields.get(Integer.toString(tag));
    }

    public final byte[] getRawData() {
        return rawData;
    }
}
