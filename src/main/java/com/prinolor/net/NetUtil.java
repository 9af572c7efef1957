/*
 * Keeps one non-blocking TCP connection to a game server and turns game actions into
 * newline-terminated text messages. A short-lived connect thread opens the channel and hands it
 * through mNewChannels to the selector thread in run, which registers it, collects incoming bytes
 * into mReceived up to the last '\n', and writes the queued text in mSend through mSendBuffer
 * whenever write interest is set. On the main thread the many send methods build a body in the
 * shared mPacket and pass it to putMessage_v2, which prefixes a checked header and appends "\r\n";
 * update throttles movement reports and delayed packets, and getMessage pops complete lines. The
 * expected order is construct, setConnectInfo, init (opens the selector, starts the thread), then
 * connect.
 */
package com.prinolor.net;

import com.prinolor.Crypt;
import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.Output;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.iap3.Base64;
import com.prinolor.servers.ServerInfo;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Locale;

/**
 * Runs as its own thread (run is the selector loop) while also serving the main thread; fields
 * touched by both sides are guarded by the synchronized methods doRecv, doSend, sendMessage,
 * getMessage, viewMessage and putMessage_v2.
 */
public class NetUtil extends Thread
{
	/**
	 * Set by the constructor, so it refers to the most recently constructed object.
	 */
	public static NetUtil instance = null;
	/**
	 * Sent as a field in the IN and V2SECHO messages.
	 */
	public static int gProtocolVersion = 108;

	public NetUtil()
	{
		// Publishes this object through the static field before any buffers exist, so other code
		// reading instance during construction would see null buffers.
		instance = this;

		// SIZE_RECV is an instance field with an initializer, which Java runs before the
		// constructor body, so it already holds 8192 here.
		mRecvBuffer = ByteBuffer.allocateDirect(SIZE_RECV);	
		// A single outgoing line whose UTF-8 size exceeds this 4096-byte capacity is never moved
		// into the buffer by doSend and stays queued in mSend.
		mSendBuffer = ByteBuffer.allocateDirect(1024*4);
		
		// Holds decoded text from the server that getMessage has not yet taken; it only ever
		// receives chunks ending in '\n'.
		mReceived = new StringBuilder(1024 * 4);	// 4k
		// mSend is the outgoing text queue read by doSend; mPacket is the reusable body builder of
		// the send methods, mPacket_v2 the header builder, and mWaitPacket the body held back by
		// sendWaitBBC.
		mSend = new StringBuilder(512);
		mPacket = new StringBuilder(512);
		mPacket_v2 = new StringBuilder(512);
		mWaitPacket = new StringBuilder(512);
		
		// Header sequence digit, cycling 0..9 in makeHeader_v2.
		sequence = 0;
	}

	public boolean init()
	{
		// openSelector returns false when a selector already exists, so a second init call also
		// returns false and does not start the thread again; the selector must exist before start
		// because run calls select on it immediately.
		if (!openSelector())
		{
			return false;
		}
		
		// Thread 생성 !!!
		start();

		return true;
	}

	public boolean setConnectInfo(ServerInfo info)
	{
		try
		{
			// Resolves the host name, which can block on a DNS lookup; on failure it returns false
			// and leaves any earlier address in place.
			InetAddress addr = InetAddress.getByName(info.ipaddr);
			mSocketAddress = new InetSocketAddress(addr, info.port);
		}					
		catch (UnknownHostException e1)
		{
			e1.printStackTrace();
			return false;
		}
		
		return true;
	}

	public boolean isConnected()
	{
		// True only while a channel exists and has completed its connection; update, putMessage_v2
		// and connect all decide on this.
		return  (mSocketChannel != null && mSocketChannel.isConnected());
	}

	public void onConnected()
	{
		// 연결되면 halt를 풀어줌
		mHalt = false;	
	}

	public boolean openSocketChannel()
	{
		// Returns true when an attempt is already running or was just started, and false when a
		// channel object already exists.
		boolean result = false;
		
		// mOpening is volatile because the connect thread clears it while the main thread reads it
		// here; this stops a second attempt from starting in parallel.
		if (mOpening) return true;

		if (mSocketChannel == null)
		{
			mOpening = true;
			// The connection is made on a separate thread because SocketChannel.open(address)
			// connects in blocking mode and would otherwise stall the caller.
			Thread t = new Thread() {
				public void run() {
					
					if (SogonSogonApp.instance != null) {
						SogonSogonApp.instance.showConnecting(true);
					}
					
					try
					{
						// Without an address from setConnectInfo the channel stays null and the
						// failure branch below runs.
						if (mSocketAddress != null) {
							mSocketChannel = SocketChannel.open(mSocketAddress);
						}
					}				
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// Cleared before the hand-off so a later connect call may start a new attempt
					// whatever happened here.
					mOpening = false;
					if (mSelector != null && mSocketChannel != null)
					{
						try
						{
							// Registration with a selector requires a non-blocking channel; a
							// blocking one would make register throw.
							mSocketChannel.configureBlocking(false);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						
						// Registering from this thread could block while the selector thread sits
						// in select, so the channel is queued and the selector woken; run then
						// registers it and calls onConnected.
						mNewChannels.add(mSocketChannel);
						mSelector.wakeup();
					}

					if (SogonSogonApp.instance != null) {
						SogonSogonApp.instance.showConnecting(false);
					}

					// Shows the failure notice when either the selector or the channel is missing
					// after the attempt.
					if (mSelector == null || mSocketChannel == null)
					{
						SogonSogonApp.instance.showServerConnectionFailed();
					}
				}
			};

			t.start();

			result = true;
		}
		else
		{
			// A channel already exists, so no attempt is made and only the connecting indicator is
			// hidden.
			if (SogonSogonApp.instance != null) {
				SogonSogonApp.instance.showConnecting(false);
			}
		}
		
		return result;
	}
	
	public void closeSocketChannel()
	{
		// Fields are cleared only when the channel was open and close succeeded; closing also
		// cancels its selection key, which run later sees as invalid.
		if (mSocketChannel != null && mSocketChannel.isOpen())
		{
			try
			{
				mSocketChannel.close();
				mSocketChannel = null;
				mSelectionKey = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean openSelector()
	{
		// Returns true only when a new selector was opened here; an existing selector or an
		// IOException both give false.
		boolean result = false;

		if (mSelector == null)
		{
			try {
				mSelector = Selector.open();
				result = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public void closeSelector()
	{
		// Used by run on exit; after it, connect returns false until a new selector is opened.
		if (mSelector != null && mSelector.isOpen())
		{
			try
			{
				mSelector.close();
				mSelector = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized with connect so the flag and the wakeup are not interleaved with a reconnect.
	 */
	public synchronized void stopNow()
	{
		// Without a selector nothing is set, so a thread that never got a selector is not told to
		// stop.
		if (mSelector != null)
		{
			// Setting the flag first and then waking select lets the loop in run see it on its
			// next check; it also stops socket errors from being counted during shutdown.
			stopThread = true;
			mSelector.wakeup();
		}
	}

	public synchronized boolean connect()
	{
		// Returns true when already connected or when a connection attempt has started; false when
		// no open selector exists or a channel object was already present.
		boolean result = true;
		
		if (mSelector != null && mSelector.isOpen())
		{
			if (!isConnected())
			{
				// Any stale channel is closed first so openSocketChannel sees a null channel and
				// starts a fresh attempt.
				disconnect();
				// run leaves its loop as soon as this counter is above zero, so it is reset before
				// the new connection is handed over.
				countSocketException = 0;
			
				if (!openSocketChannel())
				{
					result = false;
				}
			}
		}
		else
		{
			result = false;
		}

		return result;		
	}
	
	public void disconnect()
	{
		// 중지 상태(?)
		mHalt = false;

		// 소켓채널 닫음..
		closeSocketChannel();
	}

	/**
	 * Called every frame from the main thread; it does nothing while disconnected, so queued text
	 * in mSend simply waits.
	 */
	public void update(float fDeltaTime)
	{
		if (!isConnected()) return;

		long curTime = System.currentTimeMillis();
		
		// mMoveTime holds the time of the first unsent move (0 after sending), so moves are
		// reported at most every 250 ms: a move recorded at t=1000 is skipped at 1100 and sent at
		// 1250. With mMoveTime at 0 this check passes every frame, but updateMove then sends only
		// when mMoved is set.
		if (curTime>= mMoveTime + 250) {	// 250ms
			updateMove();
		}
		// The delayed packet from sendWaitBBC is sent once 500 ms have passed since the last
		// sendWaitBBC call; each new call restarts that wait.
		if (mWaitPacket.length() > 0) {
			if (curTime>= mWaitTime+ 500) {
				putMessage_v2(mWaitPacket.toString());
				mWaitPacket.setLength(0);
				mWaitTime = 0;
			}
		}
		
		// Turns on write interest if anything is queued, so the selector thread flushes it.
		this.sendMessage();
		
	}
	/**
	 * Sends at most one MOV for all moves recorded since the last send, carrying only the latest
	 * target.
	 */
	public void updateMove()
	{
		if(mMoved) {
			// Coordinates are scaled by 100 and truncated toward zero, so x = 12.345 becomes 1234.
			sendMOV((int)(mMoveTarget.x*100), (int)(mMoveTarget.y*100), mMoveDir);
			mMoveTime = 0;
			mMoved = false;
		}
	}
	
	public void changeDirection(eAction act, eDirection dir)
	{
		// Flushes any pending move first so the server gets the position before the direction
		// change.
		this.updateMove();
		if (act == eAction.ACT_MOVE) {
			// Only ACT_MOVE produces a message, and always with act 0 and the new direction.
			sendACT(0, dir);
		}
	}
	/**
	 * Records the latest target without sending; update later sends it through updateMove.
	 */
	public void moveTarget(Vector2 vTarget, eDirection dir) {
		// 메세지 보내지 않고 기록만...
		if(!mMoved) {
			mMoved = true;
			mMoveTime = System.currentTimeMillis();
		} 
		mMoveTarget.set(vTarget);
		mMoveDir = dir;
	}
	
	public void clearMove()
	{
		mMoved = false;
		mMoveTime = 0;
		mMoveTarget.set(0,0);
		// DIR_MAX marks that no direction is pending.
		mMoveDir = eDirection.DIR_MAX;
	}

	/**
	 * Called by the selector thread with a chunk that ends at a '\n' byte; since that byte never
	 * occurs inside a multi-byte UTF-8 sequence, the chunk decodes without splitting a character.
	 */
	synchronized void doRecv(byte[] bytes, int len)
	{
		try {
			mReceived.append(new String(bytes, 0, len, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the selector thread when the key is writable; returns false only when no channel or
	 * key exists or a write throws.
	 */
	synchronized boolean doSend()
	{
		if (mSocketChannel == null || mSelectionKey == null) return false;
		
		// Loops while bytes wait in mSendBuffer or text waits in mSend, refilling the buffer only
		// once it is fully drained.
		while (mSendBuffer.position() > 0 || mSend.length() > 0)
		{
			if (mSendBuffer.position() == 0)
			{
				byte[] bytes = null;
				int lastpos = -1;

				// Finds the longest prefix of mSend that ends at a '\n' and still fits the buffer
				// after UTF-8 encoding; for mSend = "A\r\nB\r\nC" it tries "A\r\n", then
				// "A\r\nB\r\n", then finds no further '\n' and keeps the second.
				while (true)
				{
					if (mSend.length() > 0)
					{
						int npos = mSend.indexOf("\n", lastpos+1);
						if (npos >= 0)
						{
							byte[] lineBytes;
							try {
								lineBytes = mSend.substring(0, npos+1).getBytes("UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								break;
							}
							// Stops extending once the next prefix would overflow; the lines
							// already chosen are sent and the rest waits for the next pass.
							if (lineBytes.length > mSendBuffer.capacity()) break; // 버퍼를 꽉채워서 하나만 전송함.
							
							bytes = lineBytes;
							lastpos = npos;
							continue;
						}
					}
					
					break;
				}
				
				// No complete line fits (or none is queued), so nothing is moved; an unterminated
				// tail stays in mSend until its line end arrives.
				if (lastpos == -1) break;	// \n이 없다!
				
				// Removes exactly the encoded lines from the queue so each line is sent once.
				mSend.delete(0, lastpos+1);
				mSendBuffer.put(bytes);
			}

			// Switches the buffer to reading so write takes bytes from its start.
			mSendBuffer.flip();
			
			int len = 0;
			
			try {
				len = mSocketChannel.write(mSendBuffer);
				// compact moves any unwritten bytes to the front and returns to filling mode,
				// keeping position() as the count still waiting.
				mSendBuffer.compact();
				// Zero bytes written means the socket's send buffer is full, so the loop stops and
				// waits for the next writable event.
				if (len == 0) break;
			} catch (IOException e) {
				// Any write failure counts as a socket error (unless stopping), which ends the run
				// loop on its next pass.
				if (!stopThread) countSocketException++;
				return false;
			}
		}
			
		// Write interest is kept while anything is unsent so the selector wakes when the socket
		// can take more; otherwise only read interest stays, since an always-writable socket would
		// keep waking select.
		if (mSendBuffer.position() > 0 || mSend.length() > 0)
		{
			mSelectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		}
		else
		{
			mSelectionKey.interestOps(SelectionKey.OP_READ);
		}

		return true;
	}

	// called from main thread!
	public synchronized void sendMessage()
	{
		// Does no writing itself; it only turns on write interest and wakes select so the new
		// interest set takes effect and doSend runs on the selector thread.
		if (mSend.length() > 0)
		{
			if (mSelector != null && mSelectionKey != null)
			{
				// Skips the wakeup when write interest is already on.
				if ((mSelectionKey.interestOps() & SelectionKey.OP_WRITE) == 0)
				{
					mSelectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
					mSelector.wakeup();
				}
			}
		}
	}
	// called from main thread!
	public synchronized String getMessage()
	{
		// Returns the first complete line without its '\n' and removes it; a '\r' before the '\n'
		// stays in the result. Returns null when no full line has arrived.
		if (mReceived.length() > 0)
		{
			int npos = mReceived.indexOf("\n", 0);
			if (npos >= 0)
			{
				String s = mReceived.substring(0, npos);
				mReceived.delete(0, npos+1);
				return s;
			}
		}
		
		return null;
	}

	// called from main thread!
	public synchronized String viewMessage()
	{
		// Same search as getMessage but leaves the line in place, so the next getMessage returns
		// that same line.
		if (mReceived.length() > 0)
		{
			int npos = mReceived.indexOf("\n", 0);
			if (npos >= 0)
			{
				return mReceived.substring(0, npos);
			}
		}
		
		return null;
	}

	public void run()
	{
		// Scratch array as large as the receive buffer, so even a full buffer of line data fits in
		// one copy.
		byte[] bytes = new byte[SIZE_RECV];		

		// startThread is true while this loop runs.
		startThread = true;

		while (!stopThread)
		{
			// A single counted socket error ends the loop, after which the channel and selector
			// are closed below.
			if (countSocketException > 0) break;	

			int rc = 0;
			try {
				// Blocks until a key is ready or wakeup is called by stopNow, sendMessage or the
				// connect thread.
				rc = mSelector.select();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			
			// A channel queued by the connect thread is registered here on the selector thread,
			// one per pass, with read interest only; continue then goes back to select.
			if (mNewChannels.size > 0)
			{
				try {
					SocketChannel socketchannel = mNewChannels.get(0);
					mSelectionKey = socketchannel.register(mSelector, SelectionKey.OP_READ, null);
					mNewChannels.removeIndex(0);
					onConnected();
				} catch (IOException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			// Zero ready keys means select returned because of a wakeup.
			if (rc == 0) continue;
			
			Iterator<SelectionKey> iter = mSelector.selectedKeys().iterator();

			keyLoop:
			while(iter.hasNext())
			{
				SelectionKey k = iter.next();
				// Removing the key from the selected set is required, or select would report it
				// again on the next pass.
				iter.remove();

				// A cancelled key, for example after closeSocketChannel, counts as an error and
				// closes the channel.
				if (!k.isValid())
				{
					// handle closing of the channel
					if (!stopThread) countSocketException++;
					closeSocketChannel();
					continue;
				}

				if (k.isConnectable())
				{
					SocketChannel socketchannel = (SocketChannel) k.channel();
					if (socketchannel != null)
					{
						try
						{
							// Completes a pending non-blocking connect and closes the channel if
							// it is not yet finished.
							if (socketchannel.isConnectionPending())
							{
								if (!socketchannel.finishConnect())
								{
									socketchannel.close();
								}
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					continue;
				}
				
				if (k.isReadable())
				{
					SocketChannel socketchannel = (SocketChannel) k.channel();

					// Reads repeatedly until nothing more is available, so one readable event
					// drains the socket.
					while (true)
					{
						int len = 0;

						try
						{
							// New bytes are appended after any partial line left in the buffer
							// from the previous read.
							len = socketchannel.read(mRecvBuffer);
						}
						catch (IOException e)
						{
							if (!stopThread) countSocketException++;
							// A read error counts as a socket error and moves on to the next key;
							// the loop then ends on its next pass.
							continue keyLoop;
						}

						// 0 means no more data for now; -1 means the server closed the connection,
						// which counts as an error.
						if (len <= 0)
						{
							if (len == -1)
							{
								// handle closing of the channel
								if (!stopThread) countSocketException++;
								closeSocketChannel();
							}

							continue keyLoop;
						}

						// After flip the position is 0, so remaining() equals the byte count and
						// the scan runs from the last byte back to the first.
						mRecvBuffer.flip();
						// 마지막 '\n'까지만 꺼내서 처리하고 나머지는 버퍼에 남김
						for (int i=mRecvBuffer.remaining()-1; i>=mRecvBuffer.position(); i--)
						{
							// Cuts at the last '\n': for "AB\nCD" the scan passes 'D' and 'C',
							// finds '\n' at index 2, and hands the 3 bytes "AB\n" to doRecv.
							if (mRecvBuffer.get(i) == '\n')
							{
								try {
									mRecvBuffer.get(bytes, 0, i+1);
									doRecv(bytes, i+1);
								}
								catch(IndexOutOfBoundsException e)
								{
									Output.print("recv_buffer_indexoutofbound_error : "+i);
								}
								break;
							}
						}

						// Keeps the bytes after the last '\n' ("CD" in the example) at the front
						// of the buffer so the next read completes that line.
						mRecvBuffer.compact();
					}
				}

				if (k.isWritable())
				{
					// Writes queued text; doSend also adjusts the key's interest ops for the next
					// select.
					doSend();
				}
			}
		} // end of while (!stopThread)

		// Reached on a socket error, a select failure or stopNow.
		closeSocketChannel();
		closeSelector();

		// The disconnect notice is shown only when the loop ended without stopNow and needDisplay
		// allows it.
		if (!stopThread)
		{
			if (needDisplay) {
				SogonSogonApp.instance.showServerDisconnected();
			}
		}

		startThread = false;
	}

	// 아래부터는 Util성 변수, 함수...
	public boolean startThread = false;
	/**
	 * Set by stopNow; while true, socket errors are not counted.
	 */
	public boolean stopThread = false;
	/**
	 * Lets callers suppress the disconnect notice shown at the end of run.
	 */
	public boolean needDisplay = true;
	public boolean closed = false;
	/**
	 * Incremented by the selector thread on socket errors and reset by connect; any value above
	 * zero ends run.
	 */
	public int countSocketException = 0;
	
	/**
	 * The selector is created in openSelector and closed when run exits.
	 */
	private Selector mSelector = null;
	/**
	 * Written by the connect thread and by closeSocketChannel, read by both the main and the
	 * selector thread.
	 */
	private SocketChannel mSocketChannel = null;
	private volatile boolean mOpening = false;
	/**
	 * Key of the current channel; doSend and sendMessage do nothing while it is null.
	 */
	private SelectionKey mSelectionKey = null;
	/**
	 * Hand-off queue from the connect thread to the selector thread, which registers and removes
	 * the first entry.
	 */
	private Array<SocketChannel> mNewChannels = new Array<SocketChannel>();
	
	/**
	 * Set by setConnectInfo and used for every later connect attempt.
	 */
	private SocketAddress mSocketAddress = null;
	
	private ByteBuffer mRecvBuffer = null;	
	private ByteBuffer mSendBuffer = null;
	
	private StringBuilder mReceived = null;
	private StringBuilder mSend = null;
	private StringBuilder mPacket = null;	
	private StringBuilder mPacket_v2 = null;	
	private StringBuilder mWaitPacket = null;	
	
	/**
	 * mMoved marks a move recorded but not yet sent; mMoveTime is when that first unsent move was
	 * recorded, or 0.
	 */
	private boolean mMoved = false;
	private long mMoveTime = 0;
	private Vector2 mMoveTarget = new Vector2();
	private eDirection mMoveDir = eDirection.DIR_MAX;
	/**
	 * Time of the last sendWaitBBC call; update sends the waiting packet 500 ms later.
	 */
	private long mWaitTime = 0;
	/**
	 * Header counter cycling 0..9 and sent as the first header digit.
	 */
	private int sequence = 0;
	
	/**
	 * While true, the send methods that check it drop their message silently.
	 */
	private boolean mHalt = false;

	/**
	 * Size in bytes of the receive buffer and the scratch array in run.
	 */
	private final int SIZE_RECV = 8 * 1024; 	// 8k

	// ------------ 프로토콜, 버전 체크할것 ------------- //


	public byte[] getRealBytes(String text)
	{
		// Encodes as UTF-8, which every Java platform must support, so the catch branch with the
		// platform default charset is not reached in practice.
		byte[] bytes = null;
		try
		{
			bytes = text.getBytes("UTF-8");	// 한국어, 일본어 등 UTF-8 가 있으면 이런식으로 변환 해줘야....
		}
		catch(UnsupportedEncodingException e)
		{
			bytes = text.getBytes();
		}
		
		return bytes;
	}
	public int getRealSize(String text)
	{
 		// Counts bytes, not characters: "가a" is 3 + 1 = 4 bytes in UTF-8.
 		byte[] bytes = null;
 		
 		try
		{
 			bytes = text.getBytes("UTF-8");	//한국어, 일본어 등 UTF-8 가 있으면 이런식으로 변환 해줘야....
		}
 		catch(UnsupportedEncodingException e)
 		{
 			bytes = text.getBytes();
 		}

 		return bytes.length;
	}
	public int stringHash(int start, String text)
	{
		// XORs the absolute values of the UTF-8 bytes into start and keeps the last decimal digit;
		// with start 0 and "AB", 65 ^ 66 = 3, so the result is 3.
		int t;
		int h = start;
		byte[] buf = getRealBytes(text);
		for (int i = 0; i < buf.length; i++)
		{
			// Bytes of non-ASCII characters are negative and are made positive first, so h stays
			// non-negative and h % 10 is always a single digit 0..9.
			t = buf[i] < 0 ? -buf[i] : buf[i];
			h ^= t;
		}

		return h % 10;
	}
	private void makeHeader_v2(String text) 
	{
		// Builds "*" plus three digits: the sequence, the body's UTF-8 byte length mod 10, and the
		// body hash seeded with the sequence.
		mPacket_v2.setLength(0);
		mPacket_v2.append("*"); // start char
		mPacket_v2.append(String.format(Locale.US, "%1d%1d%1d", sequence, getRealSize(text) % 10, stringHash(sequence, text)));
		String header = mPacket_v2.toString();
		// A fourth digit hashes the header built so far; for sequence 0 and body "AB" the header
		// is "*023", whose hash is 42 ^ 48 ^ 50 ^ 51 = 27, giving "*0237;".
		mPacket_v2.append(String.format(Locale.US, "%1d;", stringHash(sequence, header)));
		// Both hashes use the sequence value before this increment, and after 9 it wraps to 0.
		sequence++;
		if (sequence >= 10) sequence = 0;
	}
	/**
	 * Synchronized so header, body and "\r\n" enter mSend as one unit while doSend may be reading
	 * it on the selector thread.
	 */
	public synchronized void putMessage_v2(String text)
	{
		makeHeader_v2(text);
		mSend.append(mPacket_v2.toString());
		mSend.append(text);
		// The line ends in "\r\n"; doSend cuts lines at the '\n', so each message is sent whole.
		mSend.append("\r\n");
		// While disconnected the line stays queued in mSend and goes out once a connection exists
		// and sendMessage runs.
		if (this.isConnected()) {
			this.sendMessage();
		}
	}
	
	public void sendHeartBeat(String sCode)
	{
		// Each send method clears the shared body builder, appends the command and its fields
		// separated by ';', and queues it; values are appended verbatim, so they must not contain
		// ';' or a line break.
		mPacket.setLength(0);
		mPacket.append("SHB");
		mPacket.append(";");
		mPacket.append(sCode);
		this.putMessage_v2(mPacket.toString());
	}
	
	/**
	 * Seven fields with a trailing ';'; the last field is passed through Crypt.encodeV3.
	 */
	public void sendNEW(String userName, int userGender, String fingerPrint, int uuid, String referName, String coupon, String secureStr)
	{
		mPacket.setLength(0);
		mPacket.append("NEW");
		mPacket.append(";");
		mPacket.append(userName);
		mPacket.append(";");
		mPacket.append(userGender);
		mPacket.append(";");
		mPacket.append(fingerPrint);
		mPacket.append(";");
		mPacket.append(uuid);
		mPacket.append(";");		
		mPacket.append(referName);
		mPacket.append(";");		
		mPacket.append(coupon);
		mPacket.append(";");		
		mPacket.append(Crypt.encodeV3(secureStr));
		mPacket.append(";");		
		this.putMessage_v2(mPacket.toString());
	}
	/**
	 * No trailing ';' after the password field.
	 */
	public void sendREVC(String userName, String androidID, String sogonId, String password)
	{
		mPacket.setLength(0);
		mPacket.append("REVC");
		mPacket.append(";");
		mPacket.append(userName);
		mPacket.append(";");
		mPacket.append(androidID);
		mPacket.append(";");		
		mPacket.append(sogonId);	
		mPacket.append(";");		
		mPacket.append(password);
		this.putMessage_v2(mPacket.toString());
	}	
	public void sendIN(String userName, String userKey, String sFinger, int uuid, String crdate)
	{		
		// The locale is sent in its toString form, such as "ko_KR".
		final String sLocale = Locale.getDefault().toString(); 
				
		mPacket.setLength(0);
		mPacket.append("IN");
		mPacket.append(";");
		mPacket.append(userName);
		mPacket.append(";");
		mPacket.append(userKey);
		mPacket.append(";");		
		// Reports the client protocol version so the server can check it.
		mPacket.append(gProtocolVersion);	
		mPacket.append(";");		
		mPacket.append(sLocale);
		mPacket.append(";");
		mPacket.append(sFinger);
		mPacket.append(";");
		mPacket.append(uuid);
		mPacket.append(";");
		mPacket.append(crdate);
		// The IN line is queued first, so it always precedes the BOGOMIBS line below, with
		// consecutive sequence digits.
		this.putMessage_v2(mPacket.toString());

		// 다음 메세지 전송..
		mPacket.setLength(0);
		mPacket.append("BOGOMIBS");
		mPacket.append(";");
		// Requires SogonSogonApp.instance and SogonResolution.live to be set, since their values
		// are read directly.
		mPacket.append(SogonSogonApp.instance.getBogoMibs());
		mPacket.append(";");
		mPacket.append(SogonSogonApp.instance.getSignHash());
		mPacket.append(";");
		mPacket.append(SogonResolution.live.activityWidth);
		mPacket.append(";");
		mPacket.append(SogonResolution.live.activityHeight);
		mPacket.append(";");		
		mPacket.append(SogonSogonApp.instance.getNetInfo());
		mPacket.append(";");
		mPacket.append(SogonSogonApp.instance.getBiscuitId());		
		
		this.putMessage_v2(mPacket.toString());
	}
	/**
	 * One numeric field with the reason code.
	 */
	public void sendOUT(int nReason)
	{
		mPacket.setLength(0);
		mPacket.append("OUT");
		mPacket.append(";");
		mPacket.append(nReason);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendACT(int act, eDirection dir)
	{		
		// 1. start, end -> act, dir
		// 2. dir change -> act 가 0, dir 만.... / move 할때 업데이트됨.
		
		mPacket.setLength(0);
		mPacket.append("ACT");
		mPacket.append(";");		
		mPacket.append(act);		
		mPacket.append(";");		
		// The direction goes as its enum ordinal, so reordering eDirection changes what the server
		// receives.
		mPacket.append(dir.ordinal());
		this.putMessage_v2(mPacket.toString());
		
	}
	
	public void sendMOV(int x, int y, eDirection dir)
	{
		// Dropped while halted, as are the other methods that check mHalt.
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("MOV");
		mPacket.append(";");		
		// Field order is direction, then x, then y, each already scaled by 100 in updateMove.
		mPacket.append(dir.ordinal());	
		mPacket.append(";");
		mPacket.append(x);
		mPacket.append(";");		
		mPacket.append(y);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSayPacket(int sayType, String sayText)
	{
		if(mHalt) return;
		
		// Text over 80 characters is cut to its first 79; a 100-character text sends 79
		// characters, while exactly 80 is kept whole.
		if (sayText.length() > 80) {
			sayText = sayText.substring(0, 79); 
		}
		// The text is passed through StringUtil.encodeString before it goes on the line.
		final String encodedText = StringUtil.encodeString(sayText, null);
		
		mPacket.setLength(0);
		mPacket.append("SAY");
		mPacket.append(";");
		mPacket.append(sayType);
		mPacket.append(";");
		mPacket.append(encodedText);
		
		this.putMessage_v2(mPacket.toString());
	}
	/**
	 * One-field USE; the overload below adds a target slot as a second field.
	 */
	public void sendUseItem(int slot)
	{
		mPacket.setLength(0);
		mPacket.append("USE");
		mPacket.append(";");
		mPacket.append(slot);		
		this.putMessage_v2(mPacket.toString());
		
	}
	public void sendUseItem(int slot, int targetslot)
	{
		mPacket.setLength(0);
		mPacket.append("USE");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(targetslot);
		this.putMessage_v2(mPacket.toString());
	}
	/**
	 * Targets a slot in another tab, named by the text field.
	 */
	public void sendUseMItem(int slot, String targettab, int targetslot)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("USEM");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(targettab);
		mPacket.append(";");
		mPacket.append(targetslot);
		this.putMessage_v2(mPacket.toString());
	}	
	public void sendWearOff(int slot)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("WOFF");
		mPacket.append(";");
		mPacket.append(slot);
		this.putMessage_v2(mPacket.toString());
	}	
	public void sendOpenShop(int nShopNo)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("SHOPEN");
		mPacket.append(";");
		mPacket.append(nShopNo);
		this.putMessage_v2(mPacket.toString());
	}		
	public void sendNPCMenu(int npcUID, String menuText)
	{
		mPacket.setLength(0);
		mPacket.append("NPCS");
		mPacket.append(";");
		mPacket.append(npcUID);
		mPacket.append(";");
		mPacket.append(menuText);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendBuy(int nShopNo, int nItemID, int nCount)
	{
		mPacket.setLength(0);
		mPacket.append("SHBUY");
		mPacket.append(";");
		mPacket.append(nShopNo);
		mPacket.append(";");
		mPacket.append(nItemID);
		mPacket.append(";");
		mPacket.append(nCount);
		this.putMessage_v2(mPacket.toString());
	}	
	
	/**
	 * Sends the pair count, then id:count pairs joined by ',': shop 3, ids {5,7}, counts {1,2},
	 * code 9 gives "SHBUYALL;3;2;5:1,7:2;9". counts must have at least ids.length entries.
	 */
	public void sendBuyAll(int nShopNo, int[] ids, int[] counts, int validCode)
	{
		mPacket.setLength(0);
		mPacket.append("SHBUYALL");
		mPacket.append(";");
		mPacket.append(nShopNo);
		mPacket.append(";");
		mPacket.append(ids.length);
		mPacket.append(";");
		
		for (int i = 0; i < ids.length; i++)
		{
			mPacket.append(ids[i]);
			mPacket.append(":");
			mPacket.append(counts[i]);
			if (i < ids.length-1)
			{
				mPacket.append(",");
			}
		}
		
		mPacket.append(";");		
		mPacket.append(validCode);
		this.putMessage_v2(mPacket.toString());
	}
	
	/**
	 * Same pair list as sendBuyAll but without a trailing code field.
	 */
	public void sendSellAll(int nShopNo, int[] ids, int[] counts)
	{
		mPacket.setLength(0);
		mPacket.append("SLALL");
		mPacket.append(";");
		mPacket.append(nShopNo);
		mPacket.append(";");
		mPacket.append(ids.length);
		mPacket.append(";");
		
		for (int i = 0; i < ids.length; i++)
		{
			mPacket.append(ids[i]);
			mPacket.append(":");
			mPacket.append(counts[i]);
			if (i < ids.length-1)
			{
				mPacket.append(",");
			}
		}
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendGift(int nShopNo, int nItemID, int nCount, String sNickName, String sText)
	{
		mPacket.setLength(0);
		mPacket.append("SHGIFT");
		mPacket.append(";");
		mPacket.append(nShopNo);
		mPacket.append(";");
		mPacket.append(nItemID);
		mPacket.append(";");
		mPacket.append(nCount);
		mPacket.append(";");
		mPacket.append(sNickName);
		mPacket.append(";");
		mPacket.append(sText);
		this.putMessage_v2(mPacket.toString());
	}		

	/**
	 * An empty field follows the nickname, so the line has ";;" there, as in
	 * "SHGIFTALL;3;nick;;2;5:1,7:2;9".
	 */
	public void sendGiftAll(int nShopNo, String sNickName, int[] ids, int[] counts, int validCode)
	{
		mPacket.setLength(0);
		mPacket.append("SHGIFTALL");
		mPacket.append(";");
		mPacket.append(nShopNo);
		mPacket.append(";");
		mPacket.append(sNickName);
		mPacket.append(";");
		mPacket.append("");
		mPacket.append(";");
		mPacket.append(ids.length);		
		mPacket.append(";");
		
		for (int i = 0; i < ids.length; i++)
		{
			mPacket.append(ids[i]);
			mPacket.append(":");
			mPacket.append(counts[i]);
			if (i < ids.length-1)
			{
				mPacket.append(",");
			}
		}
		
		mPacket.append(";");
		mPacket.append(validCode);		
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendMyNo(String sHashCode)
	{
		mPacket.setLength(0);
		mPacket.append("MYNO");
		mPacket.append(";");
		mPacket.append(sHashCode);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendAddFriend(String sNickName)
	{
		mPacket.setLength(0);
		mPacket.append("FADD");
		mPacket.append(";");
		mPacket.append(sNickName);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendDelFriend(String sNickName)
	{
		mPacket.setLength(0);
		mPacket.append("FDEL");
		mPacket.append(";");
		mPacket.append(sNickName);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSendHeart(String sNickName)
	{
		mPacket.setLength(0);
		mPacket.append("HSEND");
		mPacket.append(";");
		mPacket.append(sNickName);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSendHeartAll()
	{
		mPacket.setLength(0);
		mPacket.append("HSENDALL");
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSetFriend(String sNickName, int nFavorite)
	{
		mPacket.setLength(0);
		mPacket.append("FSETF");
		mPacket.append(";");
		mPacket.append(sNickName);
		mPacket.append(";");
		mPacket.append(nFavorite);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendFriendList()
	{
		mPacket.setLength(0);
		mPacket.append("FLIST");
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMOC(String seventkey)
	{
		mPacket.setLength(0);
		mPacket.append("MOC");
		mPacket.append(";");
		mPacket.append(seventkey);
		this.putMessage_v2(mPacket.toString());
	}		
	
	/**
	 * Sends the five emoticon values from PlayerObject.instance joined by ':', with no ':' after
	 * the fifth.
	 */
	public void sendSETEMOF()
	{
		mPacket.setLength(0);
		mPacket.append("SETEMOF");
		mPacket.append(";");
		for (int i = 0; i < 5; i++) {
			mPacket.append(PlayerObject.instance.getUseEmoticon(i));
			if(i < 4) {
				mPacket.append(":");
			}
		}
		
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendGMS()
	{
		mPacket.setLength(0);
		mPacket.append("GMS");
		this.putMessage_v2(mPacket.toString());
	}				

	public void sendGMALL()
	{
		mPacket.setLength(0);
		mPacket.append("GMALL");
		this.putMessage_v2(mPacket.toString());
	}				

	public void sendGM(String key)
	{
		mPacket.setLength(0);
		mPacket.append("GM");
		mPacket.append(";");
		mPacket.append(key);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendGMDel(String key)
	{
		mPacket.setLength(0);
		mPacket.append("GMDEL");
		mPacket.append(";");
		mPacket.append(key);
		this.putMessage_v2(mPacket.toString());
	}		
	
	/**
	 * The boolean goes as "1" or "0".
	 */
	public void sendHCHG(boolean value)
	{
		mPacket.setLength(0);
		mPacket.append("HCHG");
		mPacket.append(";");
		if (value) mPacket.append("1");
		else mPacket.append("0");
		this.putMessage_v2(mPacket.toString());
	}		
	public void sendSETPF(String text)
	{
		mPacket.setLength(0);
		mPacket.append("SETPF");
		mPacket.append(";");
		mPacket.append(text);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendSETEM(String text)
	{
		mPacket.setLength(0);
		mPacket.append("SETEM");
		mPacket.append(";");
		mPacket.append(text);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendPASS(String text)
	{
		mPacket.setLength(0);
		mPacket.append("SETPASS");
		mPacket.append(";");
		mPacket.append(text);
		this.putMessage_v2(mPacket.toString());
	}		
	
	/**
	 * The char is appended as a character, not as its numeric code.
	 */
	public void sendMarketOpen(char chCode)
	{
		if(mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("MK");
		mPacket.append(";");
		mPacket.append(chCode);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendMarketBuy(int sale_uid, int count)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("MKBUY");
		mPacket.append(";");
		mPacket.append(sale_uid);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMarketList(String code)
	{
		mPacket.setLength(0);
		mPacket.append("MKLIST");
		mPacket.append(";");
		mPacket.append(code);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMarketSettingOpen()
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("MYMK");
		this.putMessage_v2(mPacket.toString());
	}		

	/**
	 * Fields are slot, count and price in that order.
	 */
	public void sendMarketSettingR(int slot, int count, int price)
	{
		mPacket.setLength(0);
		mPacket.append("MYMKR");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		mPacket.append(";");
		mPacket.append(price);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendMarketSettingU(int sale_uid, int count)
	{
		mPacket.setLength(0);
		mPacket.append("MYMKU");
		mPacket.append(";");
		mPacket.append(sale_uid);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMarketSettingC()
	{
		mPacket.setLength(0);
		mPacket.append("MYMKC");
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMarketSettingCP(int slot, int newPrice)
	{
		mPacket.setLength(0);
		mPacket.append("MYMKCP");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(newPrice);
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendMarketSettingShow(int refid, boolean bIsShow)
	{
		mPacket.setLength(0);
		mPacket.append("MYMKSHOW");
		mPacket.append(";");
		mPacket.append(refid);
		mPacket.append(";");
		if (bIsShow) mPacket.append("1");
		else mPacket.append("0");
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendTradeOpen()
	{
		mPacket.setLength(0);
		mPacket.append("TROPEN");
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendTradeClose()
	{
		mPacket.setLength(0);
		mPacket.append("TRCLOSE");
		this.putMessage_v2(mPacket.toString());
	}			
	
	/**
	 * TRORD and TRORDS below carry the same four fields and differ only in the command name.
	 */
	public void sendTradeOrder(int ordercmd, int secno, int price, int count)
	{
		mPacket.setLength(0);
		mPacket.append("TRORD");
		mPacket.append(";");
		mPacket.append(ordercmd);
		mPacket.append(";");
		mPacket.append(secno);
		mPacket.append(";");
		mPacket.append(price);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}			
	
	public void sendTradeOrderSimple(int ordercmd, int secno, int price, int count)
	{
		mPacket.setLength(0);
		mPacket.append("TRORDS");
		mPacket.append(";");
		mPacket.append(ordercmd);
		mPacket.append(";");
		mPacket.append(secno);
		mPacket.append(";");
		mPacket.append(price);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}			
	
	public void sendTradeCancel(int orderno)
	{
		mPacket.setLength(0);
		mPacket.append("TRCANCEL");
		mPacket.append(";");
		mPacket.append(orderno);
		this.putMessage_v2(mPacket.toString());
	}			
	
	public void sendOC(int objectID)
	{
		// Dropped while halted.
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("OC");
		mPacket.append(";");
		mPacket.append(objectID);
		this.putMessage_v2(mPacket.toString());
	}			
	
	public void sendDeleteItem(int slot, int count)
	{
		mPacket.setLength(0);
		mPacket.append("DEL");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}				

	public void sendBBC(int uid, int many)
	{
		mPacket.setLength(0);		
		mPacket.append("BBC");
		mPacket.append(";");
		mPacket.append(uid);
		mPacket.append(";");
		mPacket.append(many);
		this.putMessage_v2(mPacket.toString());

	}
	
	/**
	 * Does not send; it replaces any waiting body with this one and restarts the 500 ms timer, so
	 * rapid calls produce a single BBC for the last uid.
	 */
	public void sendWaitBBC(int uid)
	{
		mPacket.setLength(0);		
		mWaitPacket.setLength(0);
		mWaitPacket.append("BBC");
		mWaitPacket.append(";");
		mWaitPacket.append(uid);
		mWaitTime = System.currentTimeMillis();
	}
	
	public void sendRIN(String sNickname)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("RIN");
		mPacket.append(";");
		mPacket.append(sNickname);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendROUT()
	{
		mPacket.setLength(0);
		mPacket.append("ROUT");
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSMJoin(String key)
	{
		mPacket.setLength(0);
		mPacket.append("SMJOIN");
		mPacket.append(";");
		mPacket.append(key);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendSMS()
	{
		mPacket.setLength(0);
		mPacket.append("SMS");
		this.putMessage_v2(mPacket.toString());
	}			
	
	public void sendSMGET(String sKey)
	{
		mPacket.setLength(0);
		mPacket.append("SMGET");
		mPacket.append(";");
		mPacket.append(sKey);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSMGETALL()
	{
		mPacket.setLength(0);
		mPacket.append("SMGETALL");
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSMCLEAR()
	{
		mPacket.setLength(0);
		mPacket.append("SMCLEAR");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendAway(int awayStatus, String awayText)
	{
		mPacket.setLength(0);
		mPacket.append("AWAY");
		mPacket.append(";");
		// Written as decimal text, the same as appending the int directly.
		mPacket.append(String.valueOf(awayStatus));
		mPacket.append(";");
		mPacket.append(awayText);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendGetDaily()
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("GETDAILY");
		this.putMessage_v2(mPacket.toString());
	}

	public void sendCOLS()
	{
		mPacket.setLength(0);
		mPacket.append("COLS");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendGETCOLR(String cid)
	{
		mPacket.setLength(0);
		mPacket.append("GETCOLR");
		mPacket.append(";");
		mPacket.append(cid);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendSTRPUT(int slot, int count)
	{
		mPacket.setLength(0);
		mPacket.append("STRPUT");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendSTRPUTEX(int index, int slot, int count)
	{
		mPacket.setLength(0);
		mPacket.append("STRPUTEX");
		mPacket.append(";");
		mPacket.append(index);
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendSTRGET(int slot, int count)	
	{
		mPacket.setLength(0);
		mPacket.append("STRGET");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendSTRGETEX(int index, int slot, int count)	
	{
		mPacket.setLength(0);
		mPacket.append("STRGETEX");
		mPacket.append(";");
		mPacket.append(index);
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendMyShop(int nShow, String sTitle)
	{
		if (mHalt) return;
		
		mPacket.setLength(0);
		mPacket.append("MYSHOP");
		mPacket.append(";");
		mPacket.append(nShow);
		mPacket.append(";");
		mPacket.append(sTitle);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendMyShopL()
	{
		mPacket.setLength(0);
		mPacket.append("MYSHOPL");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendMyShopR(int slot, int count, int price)
	{
		mPacket.setLength(0);
		mPacket.append("MYSHOPR");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		mPacket.append(";");
		mPacket.append(price);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendMyShopU(int slot, int count)
	{
		mPacket.setLength(0);
		mPacket.append("MYSHOPU");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(count);
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendMyShopC()
	{
		mPacket.setLength(0);
		mPacket.append("MYSHOPC");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendMyShopOpen(int uid)
	{
		mPacket.setLength(0);
		mPacket.append("MYSHOPEN");
		mPacket.append(";");
		mPacket.append(uid);
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendChangeMyShopPrice(int slot, int newPrice)
	{
		mPacket.setLength(0);
		mPacket.append("CMYSHOPS");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(newPrice);
		this.putMessage_v2(mPacket.toString());
	}	
	
	/**
	 * Fields are nickname, heart count and emblem.
	 */
	public void sendCPREQ(String sNickname, int nHeartCount, int nEmblem)
	{
		mPacket.setLength(0);
		mPacket.append("CPREQ");
		mPacket.append(";");
		mPacket.append(sNickname);
		mPacket.append(";");
		mPacket.append(nHeartCount);
		mPacket.append(";");
		mPacket.append(nEmblem);
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendCPOK(int nOK, int nKey, String sNickname)
	{
		mPacket.setLength(0);
		mPacket.append("CPOK");
		mPacket.append(";");
		mPacket.append(nOK);
		mPacket.append(";");
		mPacket.append(nKey);
		mPacket.append(";");
		mPacket.append(sNickname);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendCPEND(int nKey, String sNickname)
	{
		mPacket.setLength(0);
		mPacket.append("CPEND");
		mPacket.append(";");
		mPacket.append(nKey);
		mPacket.append(";");
		mPacket.append(sNickname);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendCPOPEN()
	{
		mPacket.setLength(0);
		mPacket.append("CPOPEN");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendCPFLY()
	{
		mPacket.setLength(0);
		mPacket.append("CPFLY");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendMSG(String sName, String sText)
	{
		// Same 79-character cut and encoding as sendSayPacket, but not blocked by mHalt.
		if (sText.length() > 80) {
			sText = sText.substring(0, 79); 
		}
		final String encodedText = StringUtil.encodeString(sText, null);
		
		mPacket.setLength(0);
		mPacket.append("MSG");
		mPacket.append(";");
		mPacket.append(sName);
		mPacket.append(";");
		mPacket.append(encodedText);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendIgnoreList()
	{
		mPacket.setLength(0);
		mPacket.append("MUSIL");
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendAddIgnoreList(String sNickname, int code)
	{
		mPacket.setLength(0);
		mPacket.append("MUSIA");
		mPacket.append(";");
		mPacket.append(sNickname);
		mPacket.append(";");
		mPacket.append(code);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendDelIgnoreList(String sNickname)
	{
		mPacket.setLength(0);
		mPacket.append("MUSID");
		mPacket.append(";");
		mPacket.append(sNickname);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendDelAllIgnoreList()
	{
		mPacket.setLength(0);
		mPacket.append("MUSIDALL");
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * Device id, count and item text, in that order.
	 */
	public void sendGetChars(String sDeviceID, int nCount, String itemText)	
	{		
		mPacket.setLength(0);
		mPacket.append("GETCHARS");
		mPacket.append(";");
		mPacket.append(sDeviceID);
		mPacket.append(";");
		mPacket.append(nCount);
		mPacket.append(";");
		mPacket.append(itemText);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendGMRepList()
	{
		mPacket.setLength(0);
		mPacket.append("GM_REPLIST");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendGMRepItem(String sKey)
	{
		mPacket.setLength(0);
		mPacket.append("GM_REPITEM");
		mPacket.append(";");
		mPacket.append(sKey);
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendGMRepFIN(String sKey, String sComment)
	{
		mPacket.setLength(0);
		mPacket.append("GM_REPFIN");
		mPacket.append(";");
		mPacket.append(sKey);
		mPacket.append(";");
		mPacket.append(sComment);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendReport(int nCategory, String sNickname, String sComment)
	{
		mPacket.setLength(0);
		mPacket.append("REP");
		mPacket.append(";");
		mPacket.append(nCategory);
		mPacket.append(";");
		mPacket.append(sNickname);
		mPacket.append(";");
		mPacket.append(sComment);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendDelChar(String sNickname, String sKey, String sFinger)
	{
		mPacket.setLength(0);
		mPacket.append("DELC");
		mPacket.append(";");
		mPacket.append(sNickname);
		mPacket.append(";");
		mPacket.append(sKey);
		mPacket.append(";");		
		mPacket.append(sFinger);
		this.putMessage_v2(mPacket.toString());
	}	
	
	/**
	 * The wire order is slot, direction, x, y, which differs from the parameter order.
	 */
	public void sendMOUse(int slotno, int cx, int cy, int dir)
	{
		mPacket.setLength(0);
		mPacket.append("MOUSE");
		mPacket.append(";");
		mPacket.append(slotno);
		mPacket.append(";");		
		mPacket.append(dir);	
		mPacket.append(";");
		mPacket.append(cx);
		mPacket.append(";");		
		mPacket.append(cy);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendMORet(int uid)
	{
		mPacket.setLength(0);
		mPacket.append("MORET");
		mPacket.append(";");		
		mPacket.append(uid);
		this.putMessage_v2(mPacket.toString());
	}
	
	/**
	 * Here uid and direction come before the coordinates, matching the parameters.
	 */
	public void sendMOMov(int uid, int dir, int cx, int cy)
	{
		mPacket.setLength(0);
		mPacket.append("MOMOV");
		mPacket.append(";");
		mPacket.append(uid);
		mPacket.append(";");		
		mPacket.append(dir);
		mPacket.append(";");
		mPacket.append(cx);
		mPacket.append(";");		
		mPacket.append(cy);
		this.putMessage_v2(mPacket.toString());
	}		
	
	public void sendMYR()
	{
		mPacket.setLength(0);
		mPacket.append("MYR");
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendDMSizeX()
	{
		mPacket.setLength(0);
		mPacket.append("DMSIZEX");
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendDMSizeY()
	{
		mPacket.setLength(0);
		mPacket.append("DMSIZEY");
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendDMSizeXstar()
	{
		mPacket.setLength(0);
		mPacket.append("DMSIZEXC");
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendDMSizeYstar()
	{
		mPacket.setLength(0);
		mPacket.append("DMSIZEYC");
		this.putMessage_v2(mPacket.toString());
	}
	
	/**
	 * Open state goes as "1" or "0".
	 */
	public void sendDMOpen(boolean bOpen)
	{
		mPacket.setLength(0);
		mPacket.append("DMOPEN");
		mPacket.append(";");
		if (bOpen) mPacket.append("1");
		else mPacket.append("0");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendDMTheme(String sThemeCode)
	{
		mPacket.setLength(0);
		mPacket.append("DMCHGTM");
		mPacket.append(";");
		mPacket.append(sThemeCode);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendDMComment(String sComment)
	{
		mPacket.setLength(0);
		mPacket.append("DMPF");
		mPacket.append(";");
		mPacket.append(sComment);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendDCStep(int nStep)
	{
		mPacket.setLength(0);
		mPacket.append("DCSTEP");
		mPacket.append(";");
		mPacket.append(nStep);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendExpand()
	{
		mPacket.setLength(0);
		mPacket.append("EXPAND");
		this.putMessage_v2(mPacket.toString());
	}		

	public void sendExpandGold()
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDG");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendExpandCash()
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDC");
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendExpandStorage()
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTR");
		this.putMessage_v2(mPacket.toString());
	}		

	/**
	 * The Ex variants add a storage index field; the others send the command alone.
	 */
	public void sendExpandStorageEx(int index)
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTREX");
		mPacket.append(";");
		mPacket.append(index);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendExpandStorageGold()
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTRG");
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendExpandStorageGoldEx(int index)
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTRGEX");
		mPacket.append(";");
		mPacket.append(index);
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendExpandStorageCash()
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTRC");
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendExpandStorageCashEx(int index)
	{
		mPacket.setLength(0);
		mPacket.append("EXPANDSTRCEX");
		mPacket.append(";");
		mPacket.append(index);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendBill4(String productId, int prepareCode)
	{
		mPacket.setLength(0);
		mPacket.append("BILL4");
		mPacket.append(";");
		mPacket.append(productId);
		mPacket.append(";");
		mPacket.append(prepareCode);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendBill4M(String productId, String payLoad)
	{
		mPacket.setLength(0);
		mPacket.append("BILL4M");
		mPacket.append(";");
		mPacket.append(productId);
		mPacket.append(";");
		mPacket.append(payLoad);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendBillLog(String log)
	{
		mPacket.setLength(0);
		mPacket.append("BILLLOG");
		mPacket.append(";");
		mPacket.append(log);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendBillFinal4(String sig, byte[] jsonbytes, int orderIndex)
	{
		// The JSON bytes are Base64-encoded so they cannot contain ';' or line breaks that would
		// split the message.
		final String json_enc = Base64.encode(jsonbytes);
		
		mPacket.setLength(0);
		mPacket.append("BILLF4");
		mPacket.append(";");
		mPacket.append(sig);
		mPacket.append(";");
		mPacket.append(json_enc);
		mPacket.append(";");
		mPacket.append(orderIndex); 
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendDealStart(String userId)
	{
		mPacket.setLength(0);
		mPacket.append("DEAL");
		mPacket.append(";");
		mPacket.append(userId);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendDealReqOk(String userId)
	{
		mPacket.setLength(0);
		mPacket.append("DEALREQOK");
		mPacket.append(";");
		mPacket.append(userId);
		this.putMessage_v2(mPacket.toString());		
	}
	
	public void sendDealCancel(String dealId)
	{
		mPacket.setLength(0);
		mPacket.append("DEALCANCEL");
		mPacket.append(";");
		mPacket.append(dealId);
		this.putMessage_v2(mPacket.toString());		
	}
	
	public void sendDealAddMoney(String dealId, int money)
	{
		mPacket.setLength(0);
		mPacket.append("DEALADDG");
		mPacket.append(";");
		mPacket.append(dealId);
		mPacket.append(";");
		mPacket.append(money);
		this.putMessage_v2(mPacket.toString());		
	}
	
	/**
	 * The deal id goes first, before both slot numbers, unlike the parameter order.
	 */
	public void sendDealAddItem(int myslotno, String dealId, int otherslotno)
	{
		mPacket.setLength(0);
		mPacket.append("DEALADDI");
		mPacket.append(";");
		mPacket.append(dealId);
		mPacket.append(";");
		mPacket.append(myslotno);
		mPacket.append(";");
		mPacket.append(otherslotno);
		this.putMessage_v2(mPacket.toString());				
	}
	
	public void sendDealClose(String dealId)
	{
		mPacket.setLength(0);
		mPacket.append("DEALCLOSE");
		mPacket.append(";");
		mPacket.append(dealId);
		this.putMessage_v2(mPacket.toString());						
	}
	
	public void sendDealFinal(String dealId)
	{
		mPacket.setLength(0);
		mPacket.append("DEALFINAL");
		mPacket.append(";");
		mPacket.append(dealId);
		this.putMessage_v2(mPacket.toString());								
	}

	/**
	 * Several commands here end with a bare ';' and no further field.
	 */
	public void sendAUCTEND()
	{
		mPacket.setLength(0);
		mPacket.append("AUCTEND");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendAUCTBID(String itemstr, int price)
	{
		mPacket.setLength(0);
		mPacket.append("AUCTBID");
		mPacket.append(";");
		mPacket.append(itemstr);
		mPacket.append(";");
		mPacket.append(price);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendAUCTGET(String itemstr)
	{
		mPacket.setLength(0);
		mPacket.append("AUCTGET");
		mPacket.append(";");
		mPacket.append(itemstr);
		
		this.putMessage_v2(mPacket.toString());										
	}

	/**
	 * Five numeric fields: slot, cost type, count, time and opcode.
	 */
	public void sendAuctReg(int slot, int costType, int count, int time, int opcode)
	{
		mPacket.setLength(0);
		mPacket.append("AUCTREG");
		mPacket.append(";");
		mPacket.append(slot);
		mPacket.append(";");
		mPacket.append(costType);
		mPacket.append(";");
		mPacket.append(count);
		mPacket.append(";");
		mPacket.append(time);
		mPacket.append(";");
		mPacket.append(opcode);
		
		this.putMessage_v2(mPacket.toString());										
	}
	
	public void sendRENCHK(String text)
	{
		mPacket.setLength(0);
		mPacket.append("RENCHK");
		mPacket.append(";");
		mPacket.append(text);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendRENFIN(String newName)
	{
		mPacket.setLength(0);
		mPacket.append("RENFIN");
		mPacket.append(";");
		mPacket.append(newName);
		
		this.putMessage_v2(mPacket.toString());										
	}
	
	public void sendAUCTREGREQ()
	{
		mPacket.setLength(0);
		mPacket.append("AUCTREGREQ");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}
	
	public void sendAUCTDRAW()
	{
		mPacket.setLength(0);
		mPacket.append("AUCTDRAW");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}
	
	public void sendSKNEW()
	{
		mPacket.setLength(0);
		mPacket.append("SKNEW");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}

	/**
	 * Slot number, then the number of days.
	 */
	public void sendRENEW(int mCurItemSlotNo, int renewDay)
	{
		mPacket.setLength(0);
		mPacket.append("RENEW");
		mPacket.append(";");
		mPacket.append(mCurItemSlotNo);
		mPacket.append(";");
		mPacket.append(renewDay);
		
		this.putMessage_v2(mPacket.toString());										
	}
	
	public void sendFAMCHK(String famName)
	{
		mPacket.setLength(0);
		mPacket.append("FAMCHK");
		mPacket.append(";");
		mPacket.append(famName);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFAMMAK(String famName)
	{
		mPacket.setLength(0);
		mPacket.append("FAMMAK");
		mPacket.append(";");
		mPacket.append(famName);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamReq(String nickname)
	{
		mPacket.setLength(0);
		mPacket.append("FAMREQ");
		mPacket.append(";");
		mPacket.append(nickname);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamReqOk(String text)
	{
		mPacket.setLength(0);
		mPacket.append("FAMREQOK");
		mPacket.append(";");
		mPacket.append(text);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamQuit(String famName)
	{
		mPacket.setLength(0);
		mPacket.append("FAMQUIT");
		mPacket.append(";");
		mPacket.append(famName);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamilySendHeart()
	{
		mPacket.setLength(0);
		mPacket.append("FAMSENDH");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamMemDetail(String name)
	{
		mPacket.setLength(0);
		mPacket.append("FAMDET");
		mPacket.append(";");
		mPacket.append(name);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFAMFUND()
	{
		mPacket.setLength(0);
		mPacket.append("FAMFUND");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFamKick(String nickname)
	{
		mPacket.setLength(0);
		mPacket.append("FAMKICK");
		mPacket.append(";");
		mPacket.append(nickname);
		
		this.putMessage_v2(mPacket.toString());										
	}

	/**
	 * The current size is sent so the server can check the expansion step.
	 */
	public void sendExpandFamilyGold(int curSize)
	{
		mPacket.setLength(0);
		mPacket.append("FAMEXPG");
		mPacket.append(";");
		mPacket.append(curSize);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendExpandFamilyCash(int curSize)
	{
		mPacket.setLength(0);
		mPacket.append("FAMEXPS");
		mPacket.append(";");
		mPacket.append(curSize);
		
		this.putMessage_v2(mPacket.toString());										
	}

	/**
	 * Shop number, pid and item code, in that order.
	 */
	public void sendEXSAPPLY(int shopNo, int pid, String itemCode)
	{
		mPacket.setLength(0);
		mPacket.append("EXSAPPLY");
		mPacket.append(";");
		mPacket.append(shopNo);
		mPacket.append(";");
		mPacket.append(pid);
		mPacket.append(";");
		mPacket.append(itemCode);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFAMMAS(String nick, int mode)
	{
		mPacket.setLength(0);
		mPacket.append("FAMMAS");
		mPacket.append(";");
		mPacket.append(nick);
		mPacket.append(";");
		mPacket.append(mode);
		
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFAMBOARD()
	{
		mPacket.setLength(0);
		mPacket.append("FAMBOARD");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendFAMRIN()
	{
		mPacket.setLength(0);
		mPacket.append("FAMRIN");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendEXTRACT(int slot)
	{
		mPacket.setLength(0);
		mPacket.append("EXTRACT");
		mPacket.append(";");
		mPacket.append(slot);
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendALCHEMYREQ(int slotno)
	{
		mPacket.setLength(0);
		mPacket.append("ALCHEMYR");
		mPacket.append(";");
		mPacket.append(slotno);
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendALCHEMYF(int shopno, int slotno)
	{
		mPacket.setLength(0);
		mPacket.append("ALCHEMYF");
		mPacket.append(";");
		mPacket.append(shopno);
		mPacket.append(";");
		mPacket.append(slotno);
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendPHOTO()
	{
		mPacket.setLength(0);
		mPacket.append("PHOTO");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendPHOTOBOX()
	{
		mPacket.setLength(0);
		mPacket.append("PHOTOBOX");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendGETSEVENT()
	{
		mPacket.setLength(0);
		mPacket.append("GETSEV");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendBADGEON(int code)
	{
		mPacket.setLength(0);
		mPacket.append("BADGEON");
		mPacket.append(";");
		mPacket.append(code);
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendBADGEOFF()
	{
		mPacket.setLength(0);
		mPacket.append("BADGEOFF");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	/**
	 * The caller's code becomes the command name itself, followed by ';'.
	 */
	public void sendMSG1(String code)
	{
		mPacket.setLength(0);
		mPacket.append(code);
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());										
	}

	public void sendOFFNOTE(String name, CharSequence msg, int attach, int slotNo)
	{
		int itemClass = 0;
		int itemCount = 0;
		// attach 1 sends item class 1 with count 10, attach 2 class 1 with count 20; any other
		// value sends class 0 and count 0.
		switch(attach) {
		case 1 : itemClass = 1;	itemCount = 10;	break;
		case 2 : itemClass = 1;	itemCount = 20;	break;
		
		}
		
		mPacket.setLength(0);
		mPacket.append("OFFNOTE");
		mPacket.append(";");
		mPacket.append(name);
		mPacket.append(";");
		mPacket.append(itemClass);
		mPacket.append(";");
		mPacket.append(slotNo);
		mPacket.append(";");
		mPacket.append(itemCount);
		mPacket.append(";");
		// The message is appended as given, with no encoding or length cut.
		mPacket.append(msg);
				
		this.putMessage_v2(mPacket.toString());	
	}

	public void sendFAKEMONEY(int value)
	{
		mPacket.setLength(0);
		mPacket.append("FMO");
		mPacket.append(";");
		mPacket.append(value);
				
		this.putMessage_v2(mPacket.toString());		
	}

	public void sendFAKEHEART(int[] hearts)
	{
		mPacket.setLength(0);
		mPacket.append("FHT");
		mPacket.append(";");
		// Every value is followed by ':', including the last, so {1,2} gives "FHT;1:2:".
		for (int i = 0; i < hearts.length; i++) {
			mPacket.append(hearts[i]);
			mPacket.append(":");
		}
		
		this.putMessage_v2(mPacket.toString());		
	}

	public void sendREFRESH(String code)
	{
		mPacket.setLength(0);
		mPacket.append("REFRESH");
		mPacket.append(";");	
		mPacket.append(code);
		
		this.putMessage_v2(mPacket.toString());		
	}
	
	public void sendGQ(int q)
	{
		mPacket.setLength(0);
		mPacket.append("GQ");
		mPacket.append(";");	
		mPacket.append(q);
		
		this.putMessage_v2(mPacket.toString());	
	}

	/**
	 * Code, uid and parameter in that order.
	 */
	public void sendCONFIRM(String code, int uid, int param)
	{
		mPacket.setLength(0);
		mPacket.append("CONFIRM");
		mPacket.append(";");	
		mPacket.append(code);
		mPacket.append(";");	
		mPacket.append(uid);
		mPacket.append(";");
		mPacket.append(param);
		
		this.putMessage_v2(mPacket.toString());	
	}

	public void sendCOUPON(String name)
	{
		mPacket.setLength(0);
		mPacket.append("COUPON");
		mPacket.append(";");	
		mPacket.append(name);
		
		this.putMessage_v2(mPacket.toString());	
	}

	public void sendTAXI(String curKey, String code)
	{
		mPacket.setLength(0);
		mPacket.append("TAXI");
		mPacket.append(";");	
		mPacket.append(curKey);
		mPacket.append(";");	
		mPacket.append(code);
		
		this.putMessage_v2(mPacket.toString());	
	}

	/**
	 * The four room-expansion methods send the size before expansion and differ only in the
	 * command name.
	 */
	public void sendExpandFamilyRoomXmoney(int sizeB4)
	{
		mPacket.setLength(0);
		mPacket.append("EXPFAMROOMXG");
		mPacket.append(";");	
		mPacket.append(sizeB4);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendExpandFamilyRoomYmoney(int sizeB4)
	{
		mPacket.setLength(0);
		mPacket.append("EXPFAMROOMYG");
		mPacket.append(";");	
		mPacket.append(sizeB4);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendExpandFamilyRoomXstar(int sizeB4)
	{
		mPacket.setLength(0);
		mPacket.append("EXPFAMROOMXC");
		mPacket.append(";");	
		mPacket.append(sizeB4);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendExpandFamilyRoomYstar(int sizeB4)
	{
		mPacket.setLength(0);
		mPacket.append("EXPFAMROOMYC");
		mPacket.append(";");	
		mPacket.append(sizeB4);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendREMSTAR(String curCode)
	{
		mPacket.setLength(0);
		mPacket.append("REMSTAR");
		mPacket.append(";");	
		mPacket.append(curCode);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendREMSTARWEAR(String code, int curSlotNo)
	{
		mPacket.setLength(0);
		mPacket.append("REMSTARW");
		mPacket.append(";");	
		mPacket.append(code);
		mPacket.append(";");	
		mPacket.append(curSlotNo);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendRECHARGE()
	{
		mPacket.setLength(0);
		mPacket.append("RECHARGE");
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * Sends any command name with a trailing ';'; the overload below adds one parameter, also
	 * ending in ';'.
	 */
	public void sendSIMPLE(String msg)
	{
		mPacket.setLength(0);
		mPacket.append(msg);
		mPacket.append(";");		
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSIMPLE(String msg, String param)
	{
		mPacket.setLength(0);
		mPacket.append(msg);
		mPacket.append(";");		
		mPacket.append(param);
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendADINS(String packageName)
	{
		mPacket.setLength(0);
		mPacket.append("V2ADINS");
		mPacket.append(";");
		mPacket.append(packageName);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendDEFEX(int code)
	{
		mPacket.setLength(0);
		mPacket.append("V2DEFEX");
		mPacket.append(";");
		mPacket.append(code);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendREFCHAR(int uid)
	{
		// Skipped entirely when the graphics quality setting is VERYLOW.
		if(UserPref.instance.quality == UserPref.eGRAPHICQUALITY.VERYLOW) return;
			
		mPacket.setLength(0);
		mPacket.append("V2REFCHAR");
		mPacket.append(";");
		mPacket.append(uid);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendGOOGLE(String nickname, String authGoogle, String aid, String token)
	{
		mPacket.setLength(0);
		mPacket.append("V2GOOGLE");
		mPacket.append(";");
		mPacket.append(nickname);
		mPacket.append(";");
		// The account text goes through Crypt.encodeEmail rather than verbatim.
		mPacket.append(Crypt.encodeEmail(authGoogle));
		mPacket.append(";");
		mPacket.append(aid);
		mPacket.append(";");
		mPacket.append(token);
		
		this.putMessage_v2(mPacket.toString());
		// Always followed by a second message built from the same inputs.
		sendGOOGLE2(nickname, authGoogle, aid, token);
	}

	public void sendGOOGLE2(String nickname, String authGoogle, String aid, String token)
	{
		// Appends the string's Java hashCode, which is fixed by the String contract; "a" becomes
		// "a*97".
		String newId = authGoogle + "*" + String.valueOf(authGoogle.hashCode());
		mPacket.setLength(0);
		mPacket.append("V2GOOGLE2");
		mPacket.append(";");
		mPacket.append(nickname);
		mPacket.append(";");
		mPacket.append(Crypt.encodeEmail(newId));
		mPacket.append(";");
		mPacket.append(aid);
		mPacket.append(";");
		mPacket.append(token);
		
		this.putMessage_v2(mPacket.toString());
	}
	public void sendV2REVC(String text, String aid)
	{
		mPacket.setLength(0);
		mPacket.append("V2REVC");
		mPacket.append(";");
		mPacket.append(text);
		mPacket.append(";");
		mPacket.append(aid);
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendV2REVCG(String authGoogle, String aid, String token)
	{
		mPacket.setLength(0);
		mPacket.append("V2REVCG");
		mPacket.append(";");	
		// Like sendGOOGLE, it queues a second message whose id has the hashCode suffix.
		mPacket.append(Crypt.encodeEmail(authGoogle));
		mPacket.append(";");	
		mPacket.append(aid);
		mPacket.append(";");
		mPacket.append(token);
		
		this.putMessage_v2(mPacket.toString());
		sendV2REVCG2(authGoogle, aid, token);
	}
	
	public void sendV2REVCG2(String authGoogle, String aid, String token)
	{
		String newId = authGoogle + "*" + String.valueOf(authGoogle.hashCode());
		mPacket.setLength(0);
		mPacket.append("V2REVCG2");
		mPacket.append(";");	
		mPacket.append(Crypt.encodeEmail(newId));
		mPacket.append(";");	
		mPacket.append(aid);
		mPacket.append(";");
		mPacket.append(token);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendERROR(String msg)
	{
		mPacket.setLength(0);
		mPacket.append("V2ERR");
		mPacket.append(";");
		// getBytes here uses the platform default charset, unlike the UTF-8 used for the header;
		// Base64 keeps ';' and line breaks out of the field.
		mPacket.append(Base64.encode(msg.getBytes()));
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSTCKGO(String code)
	{
		mPacket.setLength(0);
		mPacket.append("V2STCKACT");
		mPacket.append(";");
		mPacket.append(code);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSTCKBUY(String code)
	{
		mPacket.setLength(0);
		mPacket.append("V2STCKBUY");
		mPacket.append(";");
		mPacket.append(code);
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSTCKDEL(String selectSticker)
	{
		mPacket.setLength(0);
		mPacket.append("V2STCKDEL");
		mPacket.append(";");
		mPacket.append(selectSticker);
		
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendSTCKREFRESH()
	{
		mPacket.setLength(0);
		mPacket.append("V2STCKREF");
		mPacket.append(";");		
		this.putMessage_v2(mPacket.toString());
	}	

	public void sendTRRBUY(String curItemid, int countBuy, int priceBuy)
	{
		mPacket.setLength(0);
		mPacket.append("V2TRRBUY");
		mPacket.append(";");
		mPacket.append(curItemid);
		mPacket.append(";");
		mPacket.append(countBuy);
		mPacket.append(";");
		mPacket.append(priceBuy);
		mPacket.append(";");
		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendTRRSELL(String curItemid, int countSell)
	{
		mPacket.setLength(0);
		mPacket.append("V2TRRSELL");
		mPacket.append(";");
		mPacket.append(curItemid);
		mPacket.append(";");
		mPacket.append(countSell);
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * Four fields with a trailing ';'; the V3 variant below uses the same command name and adds a
	 * fifth field encoded with Crypt.encodeV3.
	 */
	public void sendSecureEchoV2(String crdate, String finger2)
	{
		mPacket.setLength(0);
		mPacket.append("V2SECHO");
		mPacket.append(";");	
		mPacket.append(gProtocolVersion);
		mPacket.append(";");	
		mPacket.append(Crypt.encodeEmail(crdate));
		mPacket.append(";");
		mPacket.append(Crypt.encodeNew(finger2));
		mPacket.append(";");
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSecureEchoV3(String crdate, String finger2, String v3echo)
	{
		mPacket.setLength(0);
		mPacket.append("V2SECHO");
		mPacket.append(";");	
		mPacket.append(gProtocolVersion);
		mPacket.append(";");	
		mPacket.append(Crypt.encodeEmail(crdate));
		mPacket.append(";");
		mPacket.append(Crypt.encodeNew(finger2));
		mPacket.append(";");
		mPacket.append(Crypt.encodeV3(v3echo));
		mPacket.append(";");
		this.putMessage_v2(mPacket.toString());
	}

	public void sendSTAT()
	{
		mPacket.setLength(0);
		mPacket.append("V2STAT");
		mPacket.append(";");			
		this.putMessage_v2(mPacket.toString());
	}
	
	public void sendBROAD(int mode, int price, String encoded)
	{
		mPacket.setLength(0);
		mPacket.append("V2BROAD");
		mPacket.append(";");			
		mPacket.append(mode);
		mPacket.append(";");
		mPacket.append(price);
		mPacket.append(";");
		mPacket.append(encoded);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendBROADREG()
	{
		mPacket.setLength(0);
		mPacket.append("V2BROADREG");
		mPacket.append(";");		
		this.putMessage_v2(mPacket.toString());
	}

	public void sendGOLDBAREX(String code, int mincount)
	{
		mPacket.setLength(0);
		mPacket.append("V2GBEX");
		mPacket.append(";");
		mPacket.append(code);
		mPacket.append(";");
		mPacket.append(mincount);
		this.putMessage_v2(mPacket.toString());
	}
	
	/**
	 * Same command as sendICHGS, distinguished only by the final "H" or "S" field.
	 */
	public void sendICHG(int npcUid, int curSlotNo)
	{
		mPacket.setLength(0);
		mPacket.append("V2ICHG");
		mPacket.append(";");	
		mPacket.append(npcUid);
		mPacket.append(";");	
		mPacket.append(curSlotNo);
		mPacket.append(";");		
		mPacket.append("H");
		this.putMessage_v2(mPacket.toString());
	}	
	
	public void sendICHGS(int npcUid, int curSlotNo)
	{
		mPacket.setLength(0);
		mPacket.append("V2ICHG");
		mPacket.append(";");	
		mPacket.append(npcUid);
		mPacket.append(";");	
		mPacket.append(curSlotNo);
		mPacket.append(";");		
		mPacket.append("S");
		this.putMessage_v2(mPacket.toString());
	}


	public void sendMAKEGetRecipe(String cat, String menu)
	{
		mPacket.setLength(0);
		mPacket.append("V2MAKEGR");
		mPacket.append(";");	
		mPacket.append(cat);
		mPacket.append(";");	
		mPacket.append(menu);
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * The last field is numeric, after two text fields.
	 */
	public void sendMAKERUN(String category, String selectedBase, int useUserOrange)
	{
		mPacket.setLength(0);
		mPacket.append("V2MAKERUN");
		mPacket.append(";");	
		mPacket.append(category);
		mPacket.append(";");	
		mPacket.append(selectedBase);
		mPacket.append(";");	
		mPacket.append(useUserOrange);
		this.putMessage_v2(mPacket.toString());
	}

	public void sendGMALLORG()
	{
		mPacket.setLength(0);	
		mPacket.append("V2GMALLORG");
		this.putMessage_v2(mPacket.toString());
	}

	public void sendHELLO(String keychain, String seventkey)
	{
		mPacket.setLength(0);	
		// The command and a fixed "1" field come as one literal, followed by two Crypt.encodeNew
		// fields, each ending in ';'.
		mPacket.append("HELLO;1;");
		mPacket.append(Crypt.encodeNew(keychain));
		mPacket.append(";");
		mPacket.append(Crypt.encodeNew(seventkey));
		mPacket.append(";");
	
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * Always sends the fixed value "1" with a trailing ';'.
	 */
	public void sendMISRESET()
	{
		mPacket.setLength(0);	
		mPacket.append("V2MISRESET");
		mPacket.append(";");
		mPacket.append("1");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());
	}

	public void sendGIFTENTRY(int selectedIndex)
	{
		mPacket.setLength(0);	
		mPacket.append("V2GIFTENT");
		mPacket.append(";");
		mPacket.append(selectedIndex);
				
		this.putMessage_v2(mPacket.toString());
		
	}

	public void sendGIFTWIN()
	{
		mPacket.setLength(0);	
		mPacket.append("V2GIFTWIN");
		mPacket.append(";");
				
		this.putMessage_v2(mPacket.toString());
	}

	/**
	 * Round number, then the numeric answer.
	 */
	public void sendQZ(int round, int password)
	{
		mPacket.setLength(0);	
		mPacket.append("V2QZ");
		mPacket.append(";");
		mPacket.append(round);
		mPacket.append(";");
		mPacket.append(password);
				
		this.putMessage_v2(mPacket.toString());
		
	}

	/**
	 * Base code, then the multiplier.
	 */
	public void sendMERGE(String base, int multi)
	{
		mPacket.setLength(0);	
		mPacket.append("V2MGEXE");
		mPacket.append(";");	
		mPacket.append(base);
		mPacket.append(";");
		mPacket.append(multi);

		this.putMessage_v2(mPacket.toString());
		
	}

	/**
	 * Single id field with no trailing ';'.
	 */
	public void sendMGCOL(String id)
	{
		mPacket.setLength(0);	
		mPacket.append("V2MGCOL");
		mPacket.append(";");	
		mPacket.append(id);
		
		this.putMessage_v2(mPacket.toString());
	}
	
}
