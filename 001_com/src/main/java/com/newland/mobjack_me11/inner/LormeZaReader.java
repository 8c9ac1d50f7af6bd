/*
 * Drives an audio-jack reader for the ME11 type. The constructor builds a SwiperEventHandler that
 * it hands to the recorder, sample queue, decode thread, watchdog and signal sender, then
 * registers a headset receiver. startLormeZa must find status STATE_IDLE; it starts the watchdog,
 * checks for a headset with a microphone, and then beginSwipe starts the audio threads and a
 * 10-second timeout. sendCommand frames a payload and queues it on the sender, keeping
 * acknowledgement state on readerState. stopLormeZa clears that state and stops the threads, and
 * deleteLormeZa also unregisters the receiver.
 */
package com.newland.mobjack_me11.inner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lormeza.driver.LormeZaController;
import com.newland.mobjack_me11.MobileMSR;

import java.util.Timer;
import java.util.TimerTask;

public final class LormeZaReader extends MobileMSR
{
	LormeZaController.LormeZaStateChangedListener listener;
	int decodeCount = 0;
	DeviceWatchdog detector;
	private AudioRecorder swipeMonitor;
	private SampleThread sampleThread;
	// Handle receiver
	SwiperEventHandler readerState = null;
	// store current reader type
	private int readerType = READER_TYPE_ME11;
	// reader type
	private static final int READER_TYPE_ME11 = 0x01;
	// current reader status
	LormeZaController.LormeZaControllerState status = LormeZaController.LormeZaControllerState.STATE_IDLE;
	/**
	 * Set to 0 by init and stop, to 1 when start finds no device, and to 2 by beginSwipe.
	 * beginSwipe refuses to run while it is 2 or 3, and stopLormeZa does nothing while it is 0.
	 */
	int runStatus;
	/**
	 * Chosen at each start; it decides whether stop resets status before or after the threads
	 * stop, and whether start sends the waiting notification.
	 */
	private boolean restartOnStop = false;
	// store current message
	String message = "";
	// flag of plug or unplugged, TRUE for plugged, FALSE for unplugged
	boolean headsetPlugged = false;
	boolean detectChanges;
	private Timer timer = null;
	private TimerTask timeoutTask = null;
	private HeadsetReceiver receiver;
	private Context context;

	AudioSignalSender commandSender;
	SampleQueue sampleSource;
	byte[] partialData = null;
	byte[] pendingData = null; // data wait for sending
	byte[] pendingFrame = null;// command package toSend

	/**
	 * Default is 0xfa = 250 bytes. Because the field is static, setPackageLenth changes the split
	 * threshold for every reader instance.
	 */
	static int packageLength = 0xfa; // max payload length per package
	static int sendTimeout = 0;


	public LormeZaReader(Context context,
						 LormeZaController.LormeZaStateChangedListener listener)
	{
		this(context,listener, READER_TYPE_ME11) ;
	}

	private LormeZaReader(Context context,
						  LormeZaController.LormeZaStateChangedListener listener,
						  int readerType)
	{
		// Only the ME11 type is accepted, and the public constructor always passes it, so the
		// exception is reached only through a different private call.
		if (readerType == READER_TYPE_ME11)
		{
			this.readerType = readerType;
			this.listener = listener;
			this.context = context;
			// The handler must exist before init, because every component built there is given
			// this same instance.
			readerState = new SwiperEventHandler(this, context);
			init();
			return;
		}
		throw new IllegalStateException("Reader Type Error");
	}

	private void init()
	{
		if (readerState.isSupported())
		{
			System.out.println(new StringBuilder().append("MANUFACTURER: ").append(Build.MANUFACTURER).toString());
			System.out.println(new StringBuilder().append("BRAND       : ").append(Build.BRAND).toString());
			System.out.println(new StringBuilder().append("PRODUCT     : ").append(Build.PRODUCT).toString());
			System.out.println(new StringBuilder().append("MODEL       : ").append(Build.MODEL).toString());
			System.out.println(new StringBuilder().append("BOARD       : ").append(Build.BOARD).toString());
			System.out.println(new StringBuilder().append("DEVICE      : ").append(Build.DEVICE).toString());
			System.out.println(new StringBuilder().append("DISPLAY     : ").append(Build.DISPLAY).toString());
		}
		status = LormeZaController.LormeZaControllerState.STATE_IDLE;
		runStatus = 0;
		sampleSource = new SampleQueue();
		swipeMonitor = new AudioRecorder(readerState, sampleSource);
		detector = new DeviceWatchdog(readerState);
		sampleThread = new SampleThread(readerState, sampleSource);
		commandSender = new AudioSignalSender(readerState);
		setDetectDeviceChange(true);
		// The headset receiver stays registered until deleteLormeZa unregisters it.
		registerReceiver();
	}

	@Override
	protected void setDelegate(LormeZaController.LormeZaStateChangedListener lormeZaStateChangedListener) {
		listener = lormeZaStateChangedListener;
	}

	@Override
	protected LormeZaController.LormeZaStateChangedListener getDelegate() {
		return listener;
	}

	@Override
	public void setDetectDeviceChange(boolean detect)
	{
		detectChanges = detect;
	}

	@Override
	public boolean detectDeviceChange()
	{
		return detectChanges;
	}

	// get current device status
	public LormeZaController.LormeZaControllerState getLormeZaState()
	{
		return status;
	}

	@Override
	public void startLormeZa()
	{
		start(false);
	}

	private boolean start(boolean restart)
	{
		// A second start is refused until stopLormeZa puts the status back to STATE_IDLE.
		if (status != LormeZaController.LormeZaControllerState.STATE_IDLE)
		{
			System.out
					.println("status != LormeZaControllerState.STATE_IDLE");
			return false;
		}

		readerState.ksn = "";
		readerState.version = 0;
		readerState.ackSent = false;
		restartOnStop = restart;
		// The watchdog starts before the presence check, so it keeps running even when start
		// returns false with runStatus 1.
		detector.startThread();
		if (!isDevicePresent())
		{
			runStatus = 1;
			return false;
		}

		// startLormeZa always passes false, so a user start always notifies waiting.
		if (!restartOnStop)
		{
			readerState.notifyWaiting();
		}
		return beginSwipe();
	}

	private boolean beginSwipe()
	{
		if ((runStatus == 2) || (runStatus == 3))
		{
			System.out
					.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
			return false;
		}
		runStatus = 2;
		decodeCount = 0;
		// The queue is cleared before the recorder and decode thread start, so samples left from
		// an earlier run are not decoded.
		scheduleTimeout(restartOnStop);
		sampleSource.clear();
		swipeMonitor.start();
		sampleThread.start();
		commandSender.start();
		readerState.scheduleStep(3500L);
		return true;
	}

	public void stopLormeZa()
	{
		// Stopping while runStatus is 0 returns at once, so repeated calls are harmless.
		if (runStatus == 0)
		{
			return;
		}
		cancelTimeout();
		// initializtion
		readerState.ksnParsed = false;
		readerState.sequence = 0;
		readerState.ackSent = false;
		readerState.totalBlocks = 0;
		readerState.blockIndex = 0;
		pendingData = null;
		readerState.awaitingAck = false;
		readerState.retryCount = 0;
		pendingFrame = null;
		readerState.finished = false;
		partialData = null;
		readerState.partialLength = 0;
		// When restartOnStop is set, status and runStatus are reset before the threads are
		// stopped; otherwise they are reset after.
		if (restartOnStop)
		{
			status = LormeZaController.LormeZaControllerState.STATE_IDLE;
			runStatus = 0;
		}
		sampleThread.stop();
		detector.stopThread();
		if ((commandSender != null) && (commandSender.isPlaying()))
		{
			commandSender.stop();
		}
		if (swipeMonitor.isRunning())
		{
			swipeMonitor.stop();
		}
		if (!restartOnStop)
		{
			status = LormeZaController.LormeZaControllerState.STATE_IDLE;
			runStatus = 0;
		}
	}

	public void deleteLormeZa()
	{
		stopLormeZa();
		unregisterReceiver();
		super.deleteLormeZa();
	}

	/**
	 * Frame is start byte, header/length-high byte, length-low byte, payload, CRC8, end byte, so
	 * it is 5 bytes longer than the payload. For a 3-byte payload under header 0x60, the 8-byte
	 * frame has 0x60 at index 1, 3 at index 2, the payload at 3 to 5, the CRC at 6 and the end
	 * byte at 7.
	 */
	public static byte[] buildFrame(byte[] payload, byte header)
	{
		byte[] frame = new byte[payload.length + 5];
		frame[0] = -91;
		// High nibble comes from header and low nibble from bits 8-11 of the length, so
		// payloads must not exceed 4095 bytes.
		frame[1] = (byte) ((payload.length >> 8 & 0xF) | header & 0xFFFFFFF0);
		frame[2] = (byte) (payload.length & 0xFF);
		System.arraycopy(payload, 0, frame, 3,
				payload.length);
		frame[(frame.length - 2)] = Crc8.crc8(frame, 1,
				frame.length - 2);
		frame[(frame.length - 1)] = 90;
		return frame;
	}

	public void setPackageLenth(int packageLenth)
	{
		LormeZaReader.packageLength = packageLenth;
	}

	/**
	 * A command is accepted only while readerState.finished is true and the sender is playing.
	 * finished is cleared at once, so a second send is refused until the handler sets it again.
	 */
	public boolean sendCommand(byte[] data)
	{
		int packageLen = data.length;
		if ((!readerState.finished) || (commandSender == null)
				|| (!commandSender.isPlaying()))
		{
			return false;
		}
		readerState.finished = false;
		sampleSource.clear();
		byte[] packet = null;
		// A payload up to packageLength goes out as one frame of a 0x11 byte plus the data, under
		// header 0x60.
		if (packageLen <= packageLength)
		{
			pendingData = null;
			readerState.blockIndex = 0;
			readerState.totalBlocks = 0;
			readerState.toggle = false;
			packet = new byte[packageLen + 1];
			System.arraycopy(data, 0, packet, 1,
					data.length);
			data = packet;
			data[0] = 17;
			byte command = 96; // 0x60
			if (readerState.toggle)
			{
				command = (byte) (command | 0x10); // 1 << 4
			}
			packet = buildFrame(data, command);
		}
		else
		{
			// A longer payload is split: for example, 600 bytes with packageLength 250 gives
			// totalBlocks = 1 + 2 = 3. Only the first 250 bytes are framed here, under header
			// 0xE0, and the full data stays in pendingData.
			pendingData = data;
			readerState.blockIndex = 0;
			readerState.totalBlocks = (data.length % packageLength != 0 ? 1: 0);
			readerState.totalBlocks += data.length / packageLength;
			readerState.toggle = false;
			packet = new byte[packageLength + 1];
			System.arraycopy(data, 0, packet, 1, packageLength);
			data = packet;
			data[0] = 17; // first data byte
			byte command = -32;
			if (readerState.toggle)
			{
				command = (byte) (command | 0x10); // 1 << 4
			}
			packet = buildFrame(data, command);
		}
		pendingFrame = packet;
		// The wait is the sender's returned value divided by 96 plus 800; a return of 9600 gives
		// 900.
		sendTimeout = commandSender.queueData(packet) / 96 + 800;
		readerState.scheduleCommand(sendTimeout);
		// Acknowledgement, retry and receive counters start fresh for every command.
		readerState.awaitingAck = true;
		readerState.retryCount = 0;
		readerState.receivedCount = 0;
		return true;
	}

	private void registerReceiver()
	{
		try
		{
			// The receiver is registered at most once per reader, and a registration failure is
			// only printed.
			if (receiver == null)
			{
				receiver = new HeadsetReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("android.intent.action.HEADSET_PLUG");
				filter.addAction("android.intent.action.MEDIA_BUTTON");
				filter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(receiver, filter);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void unregisterReceiver()
	{
		try
		{
			// receiver is nulled after unregistering, so a later registerReceiver builds and
			// registers a new one.
			if (receiver != null)
			{
				context.unregisterReceiver(receiver);
			}
			receiver = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * judge current device is presence or not
	 *
	 * @return TRUE or FALSE
	 *
	 */
	public boolean isDevicePresent()
	{
		// read the sticky ACTION_HEADSET_PLUG broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		// Registering a null receiver returns the current sticky headset intent without
		// registering anything; it can be null if no such broadcast has been sent yet.
		Intent intent = context.registerReceiver(null,
				filter);
		return DeviceWatchdog.isHeadsetWithMic(intent);
	}


	/**
	 * The restart argument is not read. Any pending timer is cancelled first, so at most one 10000
	 * ms timeout is outstanding.
	 */
	private void scheduleTimeout(boolean restart)
	{
		if (timer != null)
		{
			cancelTimeout();
		}
		timer = new Timer();
		timeoutTask = new TimeoutTask(this);
		timer.schedule(timeoutTask, 10000L);
	}

	final void cancelTimeout()
	{
		// The timer is cancelled even when its task has already run, so its thread ends.
		if (timer != null)
		{
			timer.purge();
			timer.cancel();
			timeoutTask = null;
			timer = null;
		}
	}

}
