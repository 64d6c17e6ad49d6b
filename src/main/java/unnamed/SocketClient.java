package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The socket to serverHost for network 1: sends request frames and reads reply frames.
 */
final class SocketClient {
    private SocketConnection connection = null;
    private InputStream input = null;
    private OutputStream output = null;

    SocketClient() {
    }

    /** 建立连接并创建输入/输出流 */
    final void connect() throws Exception {
        connection = (SocketConnection) Connector.open("socket://" + AppConfig.serverHost, Connector.READ_WRITE, true);
        connection.setSocketOption(SocketConnection.DELAY, 0);
        input = connection.openInputStream();
        output = connection.openOutputStream();
    }

    /**
     * Returns null while nothing has arrived, so the send side of the worker loop keeps going.
     * Otherwise reads one whole frame, markers included: '{' or ':', the record id and two pad
     * bytes, a 16-bit length and the data, until '}'. Any other marker is PACKAGE_ILLEGIMATE.
     */
    final byte[] receive() throws Exception {
        if (input == null || input.available() <= 0) {
            return null;
        }
        DataReader reader = new DataReader(input);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        while (true) {
            int marker = reader.readByte();
            if (marker != '{' && marker != ':' && marker != '}') {
                throw new Exception("PACKAGE_ILLEGIMATE");
            }
            frame.write(marker);
            if (marker == '}') {
                return frame.toByteArray();
            }
            frame.write(reader.readFourBytes(4));
            byte[] data = reader.readByteArray();
            frame.write(data.length & 255);
            frame.write(data.length >>> 8 & 255);
            frame.write(data);
        }
    }

    final void send(byte[] data, int length) throws Exception {
        output.write(data, 0, length);
        output.flush();
    }

    final void disconnect() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        input = null;
        output = null;
        connection = null;
    }
}
