package com.ak.mobilepoint;

import android.util.Log;

import com.ak.meinTRAINMain.MeinMainView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TCP client on its own thread. It delivers messages that end in ']' and calls tcpbreak once the
 * read loop ends.
 */
public class Tcpclient implements Runnable {

	private String serverip;
	private int serverport;
	private final String TAG = "TCP Client";
	private OnMessageReceived mMessageListener = null;
	private volatile boolean mRun = false;
	private OutputStream out = null;
	private InputStream in;
	private Socket socket;
	private Thread thread;

	/**
	 * Constructor of the class. OnMessagedReceived listens for the messages
	 * received from server
	 */
	public Tcpclient(String serverip, int serverport,
			OnMessageReceived listener) {
		mMessageListener = listener;

		this.serverip = serverip;
		this.serverport = serverport;
	}

	public interface OnMessageReceived {
		public void messageReceived(String message);

		public void tcpbreak();
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	public void sendMessage(String message) {
		try {
			// Java's "UNICODE" charset is UTF-16 with a byte-order mark, while incoming data is
			// decoded as UTF-8. If called before connecting, out is null and the caught exception
			// also stops the loop.
			out.write( message.getBytes("UNICODE") );
			out.flush();
		} catch (Exception e) {
			Log.e(TAG, "out had error: " + e.getMessage());
			mRun = false;
		}
	}

	// Ends the link: the read loop stops, closes the socket and calls tcpbreak.
	public void stopClient() { mRun = false; }

	public void startClient() {
		thread = new Thread(this, "tcpclient");
		thread.start();
	}

	public void run() {

		try {
			Log.d(TAG, "Connecting");

			InetAddress serverAddr = InetAddress.getByName(serverip);
			SocketAddress sockaddr = new InetSocketAddress(serverAddr, serverport);

			// create a socket to make the connection with the server
			socket = new Socket();
			// Uses the same timeoutSeconds setting as the page-load timeout.
			socket.connect(sockaddr, MeinMainView.timeoutSeconds * 1000);

			// out is used to send messages to the server
			out = socket.getOutputStream();
			in = socket.getInputStream();

			mRun = true;
			
			List<Byte> buffer = new ArrayList<Byte>();
			
			Log.d(TAG, "Connected");

			long lastPing = new Date().getTime();		
			int buffercount = 0;
			
			while (mRun && !Thread.interrupted() && !socket.isClosed()) { // For ever until connection lost...
				// Bytes are read while available. A chunk is handled only once the stream is
				// momentarily empty.
				if(in.available() > 0){
					int b = in.read();
					if(b == -1)
						break;
					if(b >= 0){
						
						buffer.add((byte)b);
						buffercount++;
					}
				}
				else if(buffercount > 0)
				{
					Byte[] b = buffer.toArray(new Byte[buffer.size()]);
					byte[] b2 = new byte[b.length];
					for(int counter =0; counter < b.length; counter++)
						b2[counter] = b[counter];
					
					String str = new String(b2, "UTF8");
					str = str.replaceAll("\0", "");
					
					// Each ']'-ended message is passed on; for example, "ABC]DEF]" delivers "ABC"
					// and "DEF". What follows the last ']' stays in the buffer for the next chunk.
					while(str.contains("]")){
						
						int rest = 0;
						
						int index = str.indexOf("]");
						String cmd = str.substring(0, index);
						rest = index +1;
						
						if (rest < str.length()) 
							str = str.substring(rest);
						else
							str = "";
						
						if(cmd != null && cmd.length() > 0)
						    if (mMessageListener != null) {
							    Log.i(TAG, "Received Message: '" + cmd + "'");
							    mMessageListener.messageReceived(cmd);
						    }
					}
					
					int end = b2.length;
					while (end > 0 && b2[end - 1] != ']')
						end--;
					buffercount = 0;
					buffer.clear();
					for(int counter = end; counter < b2.length; counter++)
						buffer.add(b2[counter]);
				}
				else{
					long now = new Date().getTime();
					// Sends the "!!!]" ping at most once every 30000 ms, checked only on idle
					// passes.
					if(now > lastPing + 30000){
						Log.i(TAG, "Sending Ping");
						sendMessage("!!!]");
						lastPing = now;
					}					
					if (socket.isInputShutdown() || socket.isOutputShutdown()){
						mRun = false;
					}
					// sleep if no data
					try{
						// Idle passes poll every 200 ms.
						Thread.sleep(200);
					}
					catch(Exception e){
						
					}

				}
				
			}
			
		} catch (Throwable e) {
			Log.e(TAG, "Error " + e.toString());
			mRun = false;

		} finally {
			try {
				// If connecting failed before the socket was created, this throws and the
				// exception is swallowed.
				socket.close();
			} catch (Throwable e) {
			}
		}

		Log.d(TAG, "Thread stop");
		// Reached on every exit, including a failed connect, and runs on the client thread.
		mMessageListener.tcpbreak();
	}
}
