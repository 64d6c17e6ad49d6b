/*
 * Sends one request per background thread and keeps the reply for callers to poll. startSession
 * and connect each queue a Payload and start a thread. That thread's run takes the head of the
 * queue, sends it over a socket when networkMode is 1 or over HTTP otherwise, and stores the
 * result in response and hasResponse for isDone and getResponse. A TimeoutWatchdog armed around
 * each send calls onTimeout, which sets cancelled and closes the streams. A reply carrying field
 * 2207 is parsed into ticker rows in AppConfig.indexTickerRows, after which response is cleared
 * while hasResponse stays true.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class NetworkConnector implements ResponseListener, Runnable {
	
	private HttpConnection httpConn = null;
	private SocketConnection socketConn = null;
	private InputStream input = null;
	private OutputStream output = null;

	private Payload currentRequest = null;
	/**
	 * Seconds before the watchdog fires; the constructor sets 15, and zero or less turns the
	 * watchdog off in startWatchdog, stopWatchdog and closeConnections.
	 */
	private int timeoutSeconds;
	private TimeoutWatchdog watchdog = null;
	private Vector requestQueue = new Vector();

	/**
	 * 1 sends over a socket, 2 over HTTP through the fixed gateway with X-Online-Host, and any
	 * other value over HTTP straight to AppConfig.serverHost.
	 */
	private int networkMode = 0;
	/**
	 * Set by onTimeout and cleared by startWatchdog at the start of each send.
	 */
	private boolean cancelled = false;

	private ResponsePacket response = null;
	private boolean hasResponse = false;
	
	public NetworkConnector() {
		this.timeoutSeconds = 15;
	}

	/**
	 * 发起2207命令的请求
	 */
	public final void startSession() {
		// A networkChoice of 1 becomes mode 4, so this session goes over direct HTTP rather than
		// the socket path that mode 1 selects in run.
		this.networkMode = AppConfig.networkChoice;
		if (AppConfig.networkChoice == 1) {
		    this.networkMode = 4;
		}
			ByteWriter bytewriter = new ByteWriter(2207);
			// The reply to this request is the one whose field 2207 run turns into ticker rows.
			Payload request = new Payload(bytewriter, 0);

			this.requestQueue.addElement(request);
			new Thread(this).start();
	}

	/**
	 * 发起连接请求
	 * 
	 * @param userid 本地标题为空时使用的用户标识
	 * @param nettype 指定采用的网络类型，如cmwap或cmnet
	 */
	public final void connect(String userid, int nettype) {

		this.networkMode = nettype;

		// Overwrites the host for every later send: the socket and direct HTTP paths connect to
		// it, and the gateway path names it in a header.
		AppConfig.serverHost = "203.0.113.42:12346";

		ByteWriter bytewriter = new ByteWriter(1000);
		bytewriter.writeString("5.0");

		// An empty or missing systemId is replaced by userid and kept in AppConfig, so later calls
		// send that value even when given a different userid.
		if (AppConfig.systemId == null || AppConfig.systemId.length() == 0) {
		    AppConfig.systemId = userid;
		}       
		bytewriter.writeString(AppConfig.systemId);
		bytewriter.writeString(AppConfig.clientId);

		Payload request = new Payload(bytewriter, 100);

		this.requestQueue.addElement(request);
		new Thread(this).start();
	}

	/**
	 * Handles one queued request per thread; with an empty queue request stays null, both send
	 * methods return null, and hasResponse ends false.
	 */
	public final void run() {
		try {

			Payload request = null;
			if (this.requestQueue.size() > 0) {
				request = (Payload) this.requestQueue.elementAt(0);
				this.requestQueue.removeElementAt(0);
			}

			// Cleared before sending so a poller does not see the previous request's result while
			// this one is in flight.
			this.hasResponse = false;
			this.response = null;
			if (this.networkMode == 1) {
				this.response = sendViaSocket(request);
			} else {
				this.response = sendViaWap(request);
			}

			if (this.response != null) {
				this.hasResponse = true;
				byte[] data = null;
				if ( (data = this.response.getField(2207)) != null) {
					DataReader datareader = new DataReader(data);
					String name = null;
					String decimalsText = null;
					int i = 0, len = 0;
					// Read unsigned, so the row count is 0 to 65535; zero yields an empty array.
					len = datareader.readUnsignedShort();//数组长度
					// The list is shown only once every item is read.
					StockRowView[] items = new StockRowView[len];
					
					for (i = 0; i < len; i++) {
						name = datareader.readUtf8();
						// Decimal count as a byte, turned back into an int at the StockRowView
						// call; each row then carries three ints: price, previous close and
						// amount, in that order.
						decimalsText = "" + datareader.readByte();			
						int price = datareader.readInt();
						int prevClose = datareader.readInt();
						int amount = datareader.readInt();
						new StringBuffer(String.valueOf(name)).append(" ").append(decimalsText).append(" ")
								.append(price).append(" ").append(prevClose).append(" ").append(amount).toString();
						items[i] = new StockRowView(name, Integer.parseInt(decimalsText), price, prevClose, amount);		
				   }
				   // The whole array replaces the previous rows at once; clearing response means
				   // getResponse returns null after this parse even though isDone is true.
				   AppConfig.indexTickerRows = items;
				   this.response = null;	
				}
			}
		} catch (Exception ex) {
			// A reply that can't be read counts as no reply.
			this.hasResponse = false;
			this.response = null;
		}
	}

	/**
	 * Called by the watchdog thread on expiry and by both send methods on a failure or a bad
	 * frame.
	 */
	public final void onTimeout() {
		this.cancelled = true;
		this.response = null;
		closeConnections();
	}

	/**
	 * 采用http方式传递数据到服务器 1.初始化网络连接 2.发送请求数据 3.接收服务器返回的数据
	 */
	private ResponsePacket sendViaWap(Payload request) {
		// With no request, no connection is opened and no watchdog armed.
		if (request == null) {
			return null;
		}

		ResponsePacket response = new ResponsePacket();
		this.currentRequest = request;
		// Armed before the connection opens, so the timeout covers connecting, writing and
		// reading.
		startWatchdog();
		try {
			// Mode 2 posts to the gateway at the fixed address on port 80 and names the real
			// server in X-Online-Host; other modes post straight to serverHost.
			if (this.networkMode == 2) {
				if (this.httpConn == null) {
					new StringBuffer("cmwap Globe.serHangIP = ");
					new StringBuffer(String.valueOf(AppConfig.serverHost));
					this.httpConn = (HttpConnection) Connector.open(
							"http://" + "10.0.0.172" + ":80", Connector.READ_WRITE, true);
					this.httpConn.setRequestProperty("X-Online-Host", AppConfig.serverHost);
					this.httpConn.setRequestProperty("Content-Type", "application/octet-stream");
					this.httpConn.setRequestProperty("Accept",
									"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image"+
									"/png;q=0.5,image/gif;q=0.5,image/"+
									"*;q=0.6,video/*,audio/*,*/*;q=0.6");
					this.httpConn.setRequestMethod("POST");
				}
			} else {
				if (this.httpConn == null) {
					new StringBuffer("all Globe.serHangIP = ");
					new StringBuffer(String.valueOf(AppConfig.serverHost));
					this.httpConn = (HttpConnection) Connector.open("http://" + AppConfig.serverHost,
									Connector.READ_WRITE, true);
					this.httpConn.setRequestProperty(
							"Content-Type", "application/octet-stream");
					this.httpConn.setRequestMethod("POST");
				}
			}

			// 发送Request
			if (this.currentRequest.getData() != null) {
				// 设置数据传送长度，连接服务器
				this.httpConn.setRequestProperty("Content-Length", String
						.valueOf(this.currentRequest.getData().length));
				this.output = this.httpConn.openOutputStream();

				this.output.write(this.currentRequest.getData());
			}
			this.input = this.httpConn.openInputStream();

			// 获取http协议中的长度字段
			String len = null;
			// The body below is read until end of stream, whatever this header says; a missing
			// header leaves the length at 0.
			len = this.httpConn.getHeaderField("content-length");
			new StringBuffer("httparallel length = ");
			new StringBuffer(String.valueOf(len));
			int lenght = 0;
			if (len != null) {
				lenght = Integer.parseInt(len);
			}
			byte[] temp = null;

			// 读取服务器返回的数据
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Reads 2048-byte chunks until read returns -1, so the whole body is buffered before
			// onReceive sees it.
			int byteSize = 1024 * 2;
			byte buffer[] = new byte[byteSize];
			int size;

			while ((size = this.input.read(buffer, 0, byteSize)) != -1)
				outStream.write(buffer, 0, size);
			temp = outStream.toByteArray();
			outStream.close();
			// 将读取的数据生成response
			response.onReceive(temp);

			return response;
		} catch (Exception ex) {
			new StringBuffer("cmwap exceptions!");
			// Any failure is handled as a timeout: cancelled is set and the connections are closed
			// before the finally block runs.
			onTimeout();
			ex.printStackTrace();
			return null;
		} finally {
			// The finally block closes and nulls the connection and the watchdog, so the next call
			// opens a fresh connection and builds a new watchdog thread.
			stopWatchdog();
			closeConnections(); 
			this.currentRequest = null;
		}
	}

	/**
	 * 采用cmnet方式通过socket与服务器通信 1.建立socket连接 2.发送请求数据 3.读取服务器返回的数据直到结束符
	 * 
	 * @param request
	 *            主要是服务器的数据包
	 */
	private ResponsePacket sendViaSocket(Payload request) {
		if (request == null) {
			return null;
		}
		ResponsePacket response = new ResponsePacket();
		this.currentRequest = request;
		startWatchdog();
		try {
			new StringBuffer("cmnet Globe.serHangIP = ");
			new StringBuffer(String.valueOf(AppConfig.serverHost));
			

			// 连接socket
			this.socketConn = (SocketConnection) Connector.open("socket://"
					+ AppConfig.serverHost, Connector.READ_WRITE, false); // 服务器的IP地址,端口
			// 设置连接参数
			this.socketConn.setSocketOption(SocketConnection.SNDBUF, 1024);
			this.socketConn.setSocketOption(SocketConnection.RCVBUF, 10240);
			this.socketConn.setSocketOption(SocketConnection.DELAY, 0);
			this.input = this.socketConn.openInputStream();
			this.output = this.socketConn.openOutputStream();
			this.output.write(this.currentRequest.getData(), 0,
					this.currentRequest.getData().length);
			this.output.flush();
			// This loop has no exit of its own: it ends with a parsed frame, a bad marker byte or
			// an exception, polling every 50 ms until bytes are available.
			for (;;) {
				if (this.input.available() > 0) {
					DataReader dr = new DataReader(this.input);
					ByteWriter byteWriter = new ByteWriter();
					for (;;) {
						int headByte = dr.readByte();
						// Marker bytes are copied too, so onReceive gets the whole frame. '{' or
						// ':' is followed by 4 length bytes and content, '}' ends the frame, and
						// any other byte fails the probe as a timeout does.
						byteWriter.writeByte(headByte);
						if (headByte == '}')
							break; // 结束符
						else if (headByte == '{' || headByte == ':') {
							// 4个字节的长度位
							byte[] lenBytes = dr.readFourBytes(4);
							for (int i = 0; i < 4; i++)
								byteWriter.writeByte(lenBytes[i]);
							byte[] bytes = dr.readByteArray();
							// 添加消息内容
							byteWriter.writeBytes(bytes);
						} else {
							onTimeout();
							return null;
						}
					}
					// Only a frame closed by '}' reaches onReceive.
					response.onReceive(byteWriter.toByteArray());
					return response;
				}
				Thread.sleep(50);
			}
		} catch (Exception ex) {
			new StringBuffer("cmnet exceptions!");
			onTimeout();
			ex.printStackTrace();
			return null;
		} finally {
			stopWatchdog();
			closeConnections();
			this.currentRequest = null;
		}
	}

	/**
	 * Shuts down and nulls the watchdog, so the next startWatchdog builds a new thread; streams
	 * are closed before their connections.
	 */
	private void closeConnections() {
		try {
			if (this.timeoutSeconds > 0 && this.watchdog != null) {
				this.watchdog.shutdown();
			}
			this.watchdog = null;

			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
			if (this.httpConn != null) {
				this.httpConn.close();
				this.httpConn = null;
			}
			if (this.socketConn != null) {
				this.socketConn.close();
				this.socketConn = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set on the worker thread by run, so callers poll it after starting a request; true only when
	 * a send returned a reply.
	 */
	public final boolean isDone() {
		return this.hasResponse;
	}

	public final ResponsePacket getResponse() {
		return this.response;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	private void startWatchdog() {
		if (this.timeoutSeconds > 0) {
			if (this.watchdog == null) {
				// Created lazily and reused until closeConnections shuts it down.
				this.watchdog = new TimeoutWatchdog(this, this.timeoutSeconds);
				this.watchdog.start();
			}
			// arm keeps an earlier start time if the watchdog is still armed.
			this.watchdog.arm();
			this.cancelled = false;
		}
	}

	private void stopWatchdog() {
		if (this.timeoutSeconds > 0 && this.watchdog != null) {
			// Disarming leaves the thread running; closeConnections ends it.
			this.watchdog.disarm();
		}
	}
}
