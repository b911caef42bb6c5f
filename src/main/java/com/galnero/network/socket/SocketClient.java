/*
 * Keeps one TCP connection open, sends queued Packets one at a time and passes each reply to an
 * ISocketResponse listener. open hands a Conn task to a single-thread executor; Conn connects,
 * then loops draining the queue, writing each packet and reading a reply whose length comes from
 * its header. Errors call onSendFailure, mark the state failed and post a reconnect message to a
 * HandlerThread, whose handler calls reconn at most once per five seconds. The state field is
 * shared by caller threads, the executor thread and the handler thread; close and reconn are
 * synchronized on this instance.
 */
package com.galnero.network.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galnero.GApp;
import com.galnero.network.HttpAddress;
import com.galnero.utils.Utils;
import com.galnero.data.pref.UserPrefManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

	/**
	 * Message code for the delayed reconnect posted to mHandler.
	 */
	private static final int HANDLE_RECONT = 1;
	/**
	 * The state values are single bits but are only ever compared by equality.
	 */
	private final int STATE_OPEN = 1;
	private final int STATE_CLOSE = 2;
	private final int STATE_CONNECT_START = 4;
	private final int STATE_CONNECT_SUCCESS = 8;
	private final int STATE_CONNECT_FAILED = 16;
	private final int STATE_CONNECT_WAIT = 32;
	private final int STATE_CONNECT_BREAK = 64;

	private ISocketResponse respListener;

	private String IP = "socket.transit.example";
	private int PORT = HttpAddress.SOCKET_PORT;
	private int state = STATE_CONNECT_START;
	private Socket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Thread-safe queue: send and cancel use it from callers while Conn polls it on the executor
	 * thread.
	 */
	private LinkedBlockingQueue<Packet> requestQueen = new LinkedBlockingQueue<Packet>();

	private final String TAG = "SocketClient";

	Handler mHandler;
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	/**
	 * Five minutes (300000 ms), the period used by startStatusTask.
	 */
	private static final int STATUS_INVETAL = 5 * 60 * 1000;

    /**
     * Time of the last reconnect the handler allowed, used to throttle reconnects.
     */
    private long currentTime;

	public SocketClient() {
		HandlerThread thread = new HandlerThread("SocketClient");
		thread.start();
		// Reconnects run on this handler's own looper thread, not on the thread that hit the
		// error.
		mHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLE_RECONT:
					// Throttle: a message at 12000 ms after one at 9000 ms is only 3000 ms apart
					// and is dropped without being posted again.
					if (System.currentTimeMillis()-currentTime>5000) {
						currentTime=System.currentTimeMillis();
						reconn();
					}
					break;

				default:
					break;
				}
			}

		};

	}

	public boolean isRunable() {
		return (socket!=null && socket.isConnected() && this.state==STATE_CONNECT_SUCCESS);
	}

	/**
	 * Because the executor has one thread, Conn tasks from repeated open calls run one after
	 * another, never together.
	 */
	public void open() {
		state = STATE_OPEN;
		executorService.submit(new Conn());
	}

	/**
	 * The fields are replaced before the task is submitted, so the new Conn connects to the new
	 * host and port.
	 */
	public void open(String IP, int PORT) {
		this.IP = IP;
		this.PORT = PORT;
		open();
	}

	public void setRespListener(ISocketResponse listener) {
		this.respListener = listener;
	}

	/**
	 * Returns the packet's id for use with cancel, or 0 for null. The packet is only written while
	 * a Conn loop is running.
	 */
	public int send(Packet p) {
		int packetID = 0;
		if (p != null) {
			this.requestQueen.add(p);
			packetID = p.getId();
		}
		return packetID;
	}
	/**
	 * Returns null when either coordinate is exactly zero or when building the JSON fails. Without
	 * a logged-in user, user_id 0 and an empty mobile are sent; client_time is in seconds.
	 */
	public Packet getReportGpsMsg(long lineID,double lat,double lng){
		if (lat==0||lng==0) {
			return null;
		}
		JSONObject obj = new JSONObject();
		Packet packet=null;
		try {
			if (GApp.instance().getUserInfo() != null) {
				obj.put("user_id", GApp.instance().getUserInfo().userId);
				obj.put("mobile", GApp.instance().getUserInfo().mobile);
			} else {
				obj.put("user_id", 0);
				obj.put("mobile", "");
			}
			obj.put("login_type", "1");
			obj.put("token",
					UserPrefManager.getPrefString(
							"pref_key_login_token",
							""));
			obj.put("device_type", 1);
			obj.put("device_id", Utils.getDeviceId(GApp.instance()));
			obj.put("client_time", System.currentTimeMillis()/1000);
			obj.put("together_line_id", lineID);
			obj.put("user_lat", lat);
			obj.put("user_lng", lng);
			packet= new Packet();
			packet.pack(obj.toString());
			packet.setTag(Packet.GET_LINE_GPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return packet;
	}

	/**
	 * Removes every queued packet with this id; one that Conn has already polled is not affected.
	 */
	public void cancel(int reqID) {
		for (Iterator<Packet> it = this.requestQueen.iterator(); it.hasNext();) {
			Packet p = it.next();
			if (p.getId() == reqID) {
				it.remove();
			}
		}
	}
	/**
	 * Pending packets are discarded by the clear, so callers must send again after a reconnect.
	 */
	public synchronized void reconn(){
		close();
		state = STATE_OPEN;
		executorService.submit(new Conn());
		requestQueen.clear();
	}

	/**
	 * Setting STATE_CLOSE first makes the Conn loop condition fail. Each resource is closed in its
	 * own try, so a failure on one still closes the rest, and every reference is nulled in
	 * finally.
	 */
	public synchronized void close() {
		try {
			if (this.state != STATE_CLOSE) {
				state = STATE_CLOSE;
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					outStream = null;
				}
				try {
					if (inStream != null) {
						inStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					inStream = null;
				}
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					socket = null;
				}
				state = STATE_CLOSE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Conn implements Runnable {
		public void run() {
			try {
				Log.v(TAG, "Conn :Start");
				SocketClient.this.state = STATE_CONNECT_START;
				socket = new Socket();
				// Connect gives up after 5000 ms; the outer catch then marks the state failed.
				socket.connect(new InetSocketAddress(IP, PORT), 5000);
                // Start of the 30-second heartbeat interval.
                long lastSystemTime=System.currentTimeMillis();
				// A read that waits more than 5 s throws, which ends the loop as a failure.
				socket.setSoTimeout(5 * 1000);
				socket.setTcpNoDelay(true);
				// Linger 0 makes close reset the connection at once and drop unsent data.
				socket.setSoLinger(true, 0);
				socket.setSendBufferSize(4096);
				socket.setReceiveBufferSize(4096);
				socket.setKeepAlive(true);
				// Urgent data from the peer is delivered inline in the input stream instead of
				// being discarded.
				socket.setOOBInline(true);
				// The state is set before the streams are assigned, so the loop condition also
				// checks the streams for null.
				SocketClient.this.state = STATE_CONNECT_SUCCESS;
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				Log.v(TAG, "Conn :Success");
				while (state != STATE_CLOSE
						&& SocketClient.this.state == STATE_CONNECT_SUCCESS
						&& outStream != null && inStream != null
						&& !socket.isInputShutdown()
						&& !socket.isOutputShutdown()) {
					try {
                        // Checked once per pass of the outer loop; the one urgent byte acts as a
                        // liveness probe, and a broken connection throws into the catch below.
                        if (System.currentTimeMillis()-lastSystemTime>30*1000) {
                            Log.v(TAG, "Send  sendUrgentData");
                            socket.sendUrgentData(0xFF);
                            lastSystemTime=System.currentTimeMillis();
                        }
						// Drains the queue, writing one packet and reading its whole reply before
						// polling the next.
						while (true) {
							final Packet item = requestQueen.poll();
							if (item != null) {
								Log.v(TAG,"Send  packet size= "+requestQueen.size()+" ===="+ new String(item.getMsgPacket()));
								outStream.write(item.getMsgPacket());
								outStream.flush();
								String content = null;
								String head = null;
								byte[] buffer = new byte[8192];
								ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
								// the 16-byte head carries the total packet length at positions 4..10
								int len, headLen = 16, contentLen = 1024 * 1024;
								while (outSteam.size() < contentLen
										&& (len = inStream.read(buffer)) != -1) {
									outSteam.write(buffer, 0, len);
									if (outSteam.size()>=headLen) {
										head=outSteam.toString().substring(0,16);
										contentLen=Integer.valueOf(head.substring(4, 10));
									}
								}
								content = outSteam.toString();
								outSteam.flush();
								outSteam.close();
								// Content is empty only when the stream ended before any byte
								// arrived; that counts as a failure and schedules a reconnect, but
								// the inner loop still drains the rest of the queue.
								if (respListener!=null && content.length()>0) {
									Log.v(TAG, "Rec :content :"+content);
									respListener.onSocketResponse(head, content);
									
								}else{
									Log.v(TAG, "Rec :content :"+content);
									if (respListener!=null) {
										respListener.onSendFailure();
									}
									state = STATE_CONNECT_FAILED;
									// Removing pending messages before posting keeps at most one
									// reconnect waiting.
									mHandler.removeMessages(HANDLE_RECONT);
									mHandler.sendEmptyMessageDelayed(HANDLE_RECONT, 5000);
								}
							} else {
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.v(TAG, e.toString());
						if (respListener!=null) {
							respListener.onSendFailure();
						}
						// A close that has already happened keeps STATE_CLOSE, so a deliberate
						// close does not lead to a reconnect.
						synchronized (SocketClient.this) {
							if (state != STATE_CLOSE) {
								state = STATE_CONNECT_FAILED;
							}
						}
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, e.toString());
				if (respListener!=null) {
					respListener.onSendFailure();
				}
			    synchronized (SocketClient.this) {
			    	if (state != STATE_CLOSE) {
			    		state = STATE_CONNECT_FAILED;
			    	}
			    }
			}
			// Only a failed state schedules a reconnect; a closed state lets the task end quietly.
			if (SocketClient.this.state == STATE_CONNECT_FAILED) {
				Log.v(TAG, "Conn :End");
				mHandler.removeMessages(HANDLE_RECONT);
				mHandler.sendEmptyMessageDelayed(HANDLE_RECONT, 5000);
			}
		}
	}

	/**
	 * Creates the timer and task only if absent, then runs the task at once and every five
	 * minutes; the task does nothing even when connected.
	 */
	private void startStatusTask() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (state == STATE_CONNECT_SUCCESS) {
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 0, STATUS_INVETAL);
	}

	/**
	 * Both references are nulled because a cancelled Timer or TimerTask cannot be scheduled again;
	 * the next start builds new ones.
	 */
	private void stopStatusTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

}
