/*
 * Shows an on-screen PIN pad whose digit images follow the terminal's random key layout, starts a
 * standard PIN entry on the pin module, and reports the outcome. onCreate takes the K21Pininput
 * from the static K21DeviceControllerImpl.pinManger, then init binds the views, loads ten digit
 * drawables, asks the device for the random layout and, unless that failed and the activity is
 * finishing, starts PIN entry with settings read from pinManger. Progress events become a row of
 * stars through mHandler. The final event is stored with setEvent, announced with notifyResult,
 * and the activity finishes; if pinManger holds its own listener, events go there instead.
 */
package com.newland.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.common.ResourceUtil;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeySoundType;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * N900设备改变数字键盘
 */
public class N900KeyBoardNumberActivity extends Activity {

	/** 输入的长度 **/
	private int inputLen = 0;

	/**
	 * Rebuilt on every count message; it holds the star text for txtPassword.
	 */
	private StringBuffer buffer;

	private TextView txtPassword;

	private ImageView iv0;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private ImageView iv8;
	private ImageView iv9;

	/**
	 * Indexed by digit: resImages[n] is the drawable for digit n, filled in init before the layout
	 * is read.
	 */
	public int[] resImages = null;

	private static final String TAG = "KeyBoardNumber";

    /**
     * Used to load the random layout, to start PIN entry and to cancel it on timeout or error.
     */
    private K21Pininput pinInput;

    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger(N900KeyBoardNumberActivity.class);

	/** 初始化布局 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be inflated before init, whose findViewById calls depend on it.
		setContentView(ResourceUtil.getLayoutId(this,
				"input_pin_fragment"));

		// Must be set before init, since getRandomKeyBoardNumber calls loadRandomKeyboard on it.
		pinInput = K21DeviceControllerImpl
				.pinManger.getPinInput();

		logger.info("N900KeyBoardNumberActivity  Oncreate:");

		init();
	}

	/*** 初始数字按键 **/
	private void init() {

		txtPassword = (TextView) findViewById(ResourceUtil.getId(this,
				"txt_password"));

		iv0 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_0"));
		iv1 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_1"));
		iv2 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_2"));
		iv3 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_3"));
		iv4 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_4"));
		iv5 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_5"));
		iv6 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_6"));
		iv7 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_7"));
		iv8 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_8"));
		iv9 = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_9"));

		// Each slot index equals the digit its drawable shows, which lets a digit read from the
		// device pick its image directly.
		resImages = new int[10];
		resImages[0] = ResourceUtil.getDrawableId(this,
				"keyboard_0");
		resImages[1] = ResourceUtil.getDrawableId(this,
				"keyboard_1");
		resImages[2] = ResourceUtil.getDrawableId(this,
				"keyboard_2");
		resImages[3] = ResourceUtil.getDrawableId(this,
				"keyboard_3");
		resImages[4] = ResourceUtil.getDrawableId(this,
				"keyboard_4");
		resImages[5] = ResourceUtil.getDrawableId(this,
				"keyboard_5");
		resImages[6] = ResourceUtil.getDrawableId(this,
				"keyboard_6");
		resImages[7] = ResourceUtil.getDrawableId(this,
				"keyboard_7");
		resImages[8] = ResourceUtil.getDrawableId(this,
				"keyboard_8");
		resImages[9] = ResourceUtil.getDrawableId(this,
				"keyboard_9");

		// On failure this reports the error and calls finish, so the check below returns before
		// PIN entry is started.
		getRandomKeyBoardNumber();
		// Without the terminal's key order the digits shown would not match its keys.
		if (isFinishing()) {
			return;
		}
		
		// Both branches pass identical arguments apart from the last one, the listener:
		// pinManger's own if set, otherwise this activity's pinInputListener.
		if (K21DeviceControllerImpl.pinManger
				.getListener() != null) {
			pinInput.startStandardPinInput("请输入6位密码",
					new WorkingKey(2),
					KeyManageType.MKSK, K21DeviceControllerImpl.pinManger.getType(),
					K21DeviceControllerImpl.pinManger.getAccValue(), K21DeviceControllerImpl.pinManger.getInputMaxLen(),
					K21DeviceControllerImpl.pinManger.getAcceptLength(), new byte[] { 0x46,
							0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46,
							0x46 },
					PinConfirmType.ENABLE_ENTER_COMMANG, 60,
					TimeUnit.SECONDS, keySoundParams, null,
					K21DeviceControllerImpl.pinManger
							.getListener());
		} else {
			pinInput.startStandardPinInput("请输入6位密码",
					new WorkingKey(2),
					KeyManageType.MKSK, K21DeviceControllerImpl.pinManger.getType(),
					K21DeviceControllerImpl.pinManger.getAccValue(), K21DeviceControllerImpl.pinManger.getInputMaxLen(),
					K21DeviceControllerImpl.pinManger.getAcceptLength(), new byte[] { 0x46,
							0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46,
							0x46 },
					PinConfirmType.ENABLE_ENTER_COMMANG, 60,
					TimeUnit.SECONDS, keySoundParams, null, pinInputListener);
		}
	}

	/** 按键的声音设置 **/
	private KeySoundParams keySoundParams = new KeySoundParams(
			KeySoundType.NumKeySound.TURNON_CONDITION,
			KeySoundType.StarKeySound.TURNON_KEYSOUND,
			KeySoundType.PoundKeySound.TURNON_KEYSOUND,
			KeySoundType.CancelKeySound.TURNON_CONDITION,
			KeySoundType.BackspaceKeySound.TURNON_CONDITION,
			KeySoundType.EnterKeySound.TURNON_CONDITION);

	/**
	 * mHandler is created while the activity object is built, so the text update runs on that
	 * looper whatever thread delivers the pin events.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 2: // 刷新已输入密码位数的显示

				// Example: a count of 2 gives the text " *  * ", one " * " per entered digit; a
				// count of 0 clears the field.
				int len = (Integer) msg.obj;
				buffer = new StringBuffer();
				for (int i = 0; i < len; i++) {
					buffer.append(" * ");
				}
				txtPassword.setText(buffer.toString());
				break;

			default:
				break;
			}
		}
	};

	/*** 生成随机数 **/
	private void getRandomKeyBoardNumber() {

		try {
			// The 60 values are sent to the device as they stand.
			int[] coordinateInt = new int[] { 0, 494, 136, 592, 136, 494, 270,
					592, 270, 494, 405, 592, 405, 494, 535, 592, 0, 592, 136,
					689, 136, 592, 270, 689, 270, 592, 405, 689, 405, 592, 535,
					689, 0, 689, 136, 795, 136, 689, 270, 795, 270, 689, 405,
					795, 0, 795, 136, 887, 136, 795, 270, 887, 270, 795, 405,
					887, 405, 689, 535, 887 };

			// Each int becomes two bytes, high byte first, so 60 values give a 120-byte array; for
			// example 494 becomes 0x01, 0xEE.
			byte[] initCoordinate = new byte[coordinateInt.length * 2];
			int i = 0;
			for (int j = 0; j < coordinateInt.length; j++, i++) {
				initCoordinate[i] = (byte) ((coordinateInt[j] >> 8) & 0xff);
				// The pre-increment writes the low byte into the next slot, and the loop's own i++
				// then moves past it, so i advances by two for each j.
				initCoordinate[++i] = (byte) (coordinateInt[j] & 0xff);
			}
			logger.info("KeyBoardNumber初始坐标:"
					+ ISOUtils.hexString(initCoordinate));

			// The device answers with its layout; only the kept positions are read as digits
			// below.
			byte[] randomCoordinate = pinInput
					.loadRandomKeyboard(initCoordinate);

			StringBuilder sb = new StringBuilder();
			byte[] numserial = new byte[10];
			int d = 0;
			// Positions 3, 7, 11, 13 and 14 are skipped, so the device answer must have at most 15
			// bytes. Any more would overflow the ten-slot numserial and fail below.
			for (int s = 0; s < randomCoordinate.length; s++) {
				if (s == 3 || s == 7 || s == 11 || s == 13 || s == 14) {
					// 非数字键位置，跳过
				} else {
					// Only the low four bits are used, so a byte of 0x25 yields digit 5; a nibble
					// above 9 has no drawable and is rejected.
					numserial[d] = (byte) (randomCoordinate[s] & 0xf);
					if (numserial[d] > 9) {
						throw new IllegalStateException("random keyboard digit " + numserial[d]);
					}
					sb.append(numserial[d]);
					d++;
				}
			}

			logger.info("KeyBoardNumber随机数字：" + sb.toString());

			// Digits fill the buttons in this order: sb.charAt(0) is shown on iv1, through
			// sb.charAt(8) on iv9, and sb.charAt(9) on iv0.
			ImageView buttons[] = new ImageView[] { iv1, iv2, iv3, iv4, iv5,
					iv6, iv7, iv8, iv9, iv0 };
			for (int buttonIndex = 0; buttonIndex < buttons.length; buttonIndex++) {
				// An answer shorter than 15 bytes leaves fewer than ten digits, so charAt throws
				// and the catch below reports the failure.
				int number = Integer.valueOf(sb.charAt(buttonIndex) + "");
				buttons[buttonIndex].setImageResource(resImages[number]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The PIN entry is not started: the failure goes to whoever waits for its result.
			DeviceEventListener<K21PininutEvent> listener = K21DeviceControllerImpl.pinManger.getListener();
			(listener != null ? listener : pinInputListener).onEvent(new K21PininutEvent(e), null);
			// Finishing here is what makes the isFinishing check in init return.
			finish();
		}
	}
	
	/**
	 * Used only when pinManger has no listener of its own, and for reporting a layout failure in
	 * that case.
	 */
	private DeviceEventListener<K21PininutEvent> pinInputListener = new  DeviceEventListener<K21PininutEvent>() {

		@Override
		public Handler getUIHandler() {
			return null;
		}

		public void onEvent(K21PininutEvent event, Handler handler) {
			// Events still in progress only update the entered-digit count; they never end the
			// activity.
			if (event.isProcessing()) {
				logger.info("KeyBoardNumberis Processing");
				PinInputEvent.NotifyStep notifyStep = event.getNotifyStep();

				if (notifyStep == PinInputEvent.NotifyStep.ENTER) {
					// Example: three ENTER steps and one BACKSPACE leave inputLen at 2; a
					// BACKSPACE at 0 keeps it at 0.
					inputLen++;
					logger.info("KeyBoardNumber按了密码键:" + inputLen);
				} else if (notifyStep == PinInputEvent.NotifyStep.BACKSPACE) {
					inputLen = inputLen <= 0 ? 0 : inputLen - 1;
					logger.info("KeyBoardNumber按了退格键:" + inputLen);
				}

				// The count goes through mHandler rather than being set on txtPassword here,
				// because this listener's thread is not fixed by this code.
				Message msg = mHandler.obtainMessage(2);
				msg.obj = inputLen;
				msg.sendToTarget();

			} else {
				// Each final path stores its event with setEvent before calling notifyResult, so
				// the event is in place before the result is announced.
				if (event.isUserCanceled()) {
					logger.info("KeyBoardNumberIs UserCanceled");
					K21DeviceControllerImpl.pinManger
							.setEvent(new PinInputEvent());
					K21DeviceControllerImpl.pinManger.notifyResult();
					N900KeyBoardNumberActivity.this.finish();
				} else if (event.isSuccess()) {
					try {
						logger.info("KeyBoardNumberIs Success");
						// The PIN length comes from this activity's own count, and the encrypted
						// PIN and KSN come from the event.
						K21DeviceControllerImpl.pinManger.setEvent(new PinInputEvent(inputLen,
								event.getEncrypPin(),event.getKsn()));
						K21DeviceControllerImpl.pinManger.notifyResult();
						N900KeyBoardNumberActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (event.getException().getCause() instanceof ProcessTimeoutException) {
					// A timeout is recognised by the exception's cause; pin input is cancelled on
					// the device before the timeout event is stored.
					pinInput.cancelPinInput();
					logger.error("KeyBoardNumber密码输入超时");
					K21DeviceControllerImpl.pinManger.setEvent(new PinInputEvent(
							new ProcessTimeoutException("密码输入超时")));
					K21DeviceControllerImpl.pinManger.notifyResult();
					N900KeyBoardNumberActivity.this.finish();
				} else {
					// Any other failure also cancels pin input first and then passes the event's
					// exception on unchanged.
					pinInput.cancelPinInput();
					logger.error("KeyBoardNumber密码输入异常");
					K21DeviceControllerImpl.pinManger
							.setEvent(new PinInputEvent(event.getException()));
					K21DeviceControllerImpl.pinManger.notifyResult();
					N900KeyBoardNumberActivity.this.finish();
				}
			}

		};

	};

	/**
	 * Wraps obj in a new Message with what set to messgae; with a null handler it only logs at
	 * debug level.
	 */
	private void sendMessage(Handler handle, int messgae, JSONObject obj) {

		if (handle != null) {
			Message msg = new Message();
			msg.what = messgae;
			msg.obj = obj;
			handle.sendMessage(msg);
		} else {
			logger.debug("handle is null!");
		}
	}

}
