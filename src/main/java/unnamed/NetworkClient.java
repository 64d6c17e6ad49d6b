/*
 * Sends one request per sendRequest call over an MIDP HttpConnection and turns the reply into a
 * ResponsePacket. The request's state picks the mode: state 0 posts the request's bytes to
 * AppConfig.serverHost and reuses a held connection, while state 2 opens a fresh connection to the
 * URL in the request's text. AppConfig.networkChoice picks how the connection is opened: choices 2
 * and 3 go through a fixed host and name the real host in an X-Online-Host header, and other
 * choices connect directly. Every call ends by closing the streams and the connection; for state 0
 * under choices 2, 3 and 4 it then opens a new, unused connection for the next state-0 call to
 * reuse.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class NetworkClient {
   /**
    * Held between calls: state-0 requests reuse it when non-null, while state 2 and
    * closeConnections replace or clear it.
    */
   private HttpConnection connection;
   private SocketConnection socket;
   private InputStream input;
   private OutputStream output;
   /**
    * The request being handled; set at the start of sendRequest and cleared in its finally block.
    */
   private Payload request;
   private long startTime;

   public NetworkClient() {
      this.connection = null;
      this.socket = null;
      this.input = null;
      this.output = null;
      this.request = null;
      this.startTime = 0L;
   }

	/**
	 * Returns null for a null request, or when any step inside the try throws; the exception is
	 * printed, not rethrown. A 301 or 302 reply returns early with redirectUrl set and no body
	 * read; otherwise the whole body goes to onReceive. An IOException can still escape from the
	 * reopening in the finally block.
	 */
	public final ResponsePacket sendRequest(Payload request) throws IOException {
		if (request == null) {
			return null;
		}
		try {
			// Reset on each call; readResponseBody adds each chunk's size to lastPacketLength, so
			// after a full read it equals the body length.
			AppConfig.receiveDelay = 0L;
			AppConfig.lastPacketLength = 0;
			this.request = request;
			ResponsePacket response = new ResponsePacket();
			// Only states 0 and 2 open anything here. Any other state uses whatever connection is
			// left from earlier, and with none held the call fails at getResponseCode and returns
			// null.
			switch (request.getState()) {
				case 0: {
					new StringBuffer("Globe.serHangIP = ").append(AppConfig.serverHost).toString();
					new StringBuffer("Globe.GprsChoice = ").append(AppConfig.networkChoice).toString();
					if (AppConfig.networkChoice == 2) {
						// The connection opened by the previous call's finally block, or left from
						// an earlier call, is reused; headers are set only when opening.
						if (this.connection == null) {
							this.connection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
							this.connection.setRequestProperty("X-Online-Host", AppConfig.serverHost);
							this.connection.setRequestProperty("Content-Type", "application/octet-stream");
							this.connection.setRequestProperty("Accept",
									"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
							this.connection.setRequestMethod("POST");
						}
					} else if (AppConfig.networkChoice == 3) {
						if (this.connection == null) {
							this.connection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
							this.connection.setRequestProperty("X-Online-Host", AppConfig.serverHost);
							this.connection.setRequestProperty("Content-Type", "application/octet-stream");
							this.connection.setRequestProperty("Accept",
									"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
							this.connection.setRequestMethod("POST");
						}
					} else if (this.connection == null) {
						this.connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(AppConfig.serverHost).toString(),
								Connector.READ_WRITE, true);
						this.connection.setRequestProperty("Content-Type", "application/octet-stream");
						this.connection.setRequestMethod("POST");
					}
					// With null data only the input side is opened, so the POST goes out without a
					// body.
					if (this.request.getData() != null) {
						this.connection.setRequestProperty("Content-Length", String.valueOf(this.request.getData().length));
						this.output = this.connection.openOutputStream();
						this.output.write(this.request.getData());
						new StringBuffer("send length = ").append(this.request.getData().length).toString();
					}
					// Opening the input stream sends the request; the body is read later by
					// readResponseBody.
					this.input = this.connection.openInputStream();
					break;
				}
				case 2: {
					String host;
					if (AppConfig.networkChoice == 2) {
						// State 2 never reuses a connection: any held one is closed before the new
						// URL is opened.
						this.closeConnections();
						String url;
						int indexOf = (url = this.request.getText().substring("http://".length())).indexOf("/");
						if (indexOf < 0) {
							// No path after the host: ask for the root.
							indexOf = (url += "/").length() - 1;
						}
						host = url.substring(0, indexOf);
						String path = url.substring(indexOf);
						// Only the path goes to the fixed host; the real host is sent in
						// X-Online-Host.
						this.connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.172:80").append(path)
								.toString(), Connector.READ_WRITE, true);
						this.connection.setRequestProperty("X-Online-Host", host);
						this.connection.setRequestProperty("Content-Type", "application/octet-stream");
						this.connection.setRequestProperty("Accept",
								"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
					} else if (AppConfig.networkChoice == 3) {
						this.closeConnections();
						String url;
						int indexOf = (url = this.request.getText().substring("http://".length())).indexOf("/");
						if (indexOf < 0) {
							// No path after the host: ask for the root.
							indexOf = (url += "/").length() - 1;
						}
						host = url.substring(0, indexOf);
						String path = url.substring(indexOf);
						this.connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.200:80").append(path)
								.toString(), Connector.READ_WRITE, true);
						this.connection.setRequestProperty("X-Online-Host", host);
						this.connection.setRequestProperty("Content-Type", "application/octet-stream");
						this.connection.setRequestProperty("Accept",
								"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
					} else {
						this.closeConnections();
						// Direct connection to the full URL held in the request text.
						this.connection = (HttpConnection) Connector.open(this.request.getText(), Connector.READ_WRITE, true);
						this.connection.setRequestProperty("Content-Type", "application/octet-stream");
						this.connection.setRequestProperty("Accept",
								"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
					}
					new StringBuffer("url = ").append(this.request.getText()).toString();
					this.connection.setRequestMethod("POST");
					// State 2 always sends a POST with an empty body.
					this.connection.setRequestProperty("Content-Length", "0");
					this.input = this.connection.openInputStream();
					break;
				}
			}
			// `responseCode` carries the HTTP status code.
			response.responseCode = connection.getResponseCode();
			// Only 302 and 301 count as redirects; every other status, error codes included, falls
			// through to reading the body.
			if (response.responseCode == HttpConnection.HTTP_MOVED_TEMP || response.responseCode == HttpConnection.HTTP_MOVED_PERM) {
				String location;
				if ((location = connection.getHeaderField("Location")) != null && location.startsWith("/")) {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append("http://");
					buffer.append(connection.getHost());
					buffer.append(':');
					buffer.append(connection.getPort());
					buffer.append(location);
					location = buffer.toString();
				}
				new StringBuffer("自动跳转 地址 = ").append(location).toString();
				response.redirectUrl = location;
				response.setMsgType(request.getMsgType());
				return response;
			}
			String lengthHeader = connection.getHeaderField("content-length");
			new StringBuffer("content-length = ").append(lengthHeader).toString();
			// A non-numeric content-length makes parseInt throw, which ends the call with null.
			if (lengthHeader != null) {
				Integer.parseInt(lengthHeader);
			}
			response.text = request.getText();
			response.setMsgType(request.getMsgType());
			// The body is read to end of stream, not to a declared length.
			response.onReceive(readResponseBody());
			return response;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the redirect return and the null returns from the
			// catch.
			closeConnections();
			// For state-0 requests a new connection is opened at once and kept in the field for
			// the next state-0 call. Choice 4 opens only when no connection is held, which is the
			// case after closeConnections unless a close failed.
			if (AppConfig.networkChoice == 4 && request.getState() == 0) {
				if (connection == null) {
					connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(AppConfig.serverHost).toString(), Connector.READ_WRITE, true);
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					connection.setRequestMethod("POST");
				}
			} else if (AppConfig.networkChoice == 2 && request.getState() == 0) {
				connection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
				connection.setRequestProperty("X-Online-Host", AppConfig.serverHost);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Accept",
						"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
				connection.setRequestMethod("POST");
			} else if (AppConfig.networkChoice == 3 && request.getState() == 0) {
				connection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
				connection.setRequestProperty("X-Online-Host", AppConfig.serverHost);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Accept",
						"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
				connection.setRequestMethod("POST");
			}
			// Cleared even when the call failed.
			this.request = null;
		}
	}

   /**
    * Reads the held input stream in 2048-byte chunks until it reports end of stream, and returns
    * all the bytes. Returns null when no connection or input is held or when a read fails.
    * Example: a 5000-byte body might arrive as 2048, 2048 and 904 bytes, adding 5000 to
    * lastPacketLength.
    */
   private byte[] readResponseBody() {
      try {
         byte[] result = null;
         if (this.connection != null && this.input != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] chunk = new byte[2048];

            int read;
            while((read = this.input.read(chunk, 0, 2048)) != -1) {
               stream.write(chunk, 0, read);
               AppConfig.lastPacketLength += read;
            }

            result = stream.toByteArray();
            stream.close();
            return result;
         } else {
            return result;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Closes input, then output, then connection, nulling each field; with nothing open it does
    * nothing. A failing close is printed and stops the closes after it, leaving those fields set.
    */
   public final void closeConnections() {
      try {
         if (this.input != null) {
            this.input.close();
            this.input = null;
         }

         if (this.output != null) {
            this.output.close();
            this.output = null;
         }

         if (this.connection != null) {
            this.connection.close();
            this.connection = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }
}
