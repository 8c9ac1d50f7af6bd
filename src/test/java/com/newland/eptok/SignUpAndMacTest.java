package com.newland.eptok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

import standin.TerminalKeys;

/** Sign-up (working keys) and MAC through the app API, on a K21 terminal. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndMacTest extends AppTest {
	static final byte[] MAIN_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	static final byte[][] KEYS = {ISOUtils.hex2byte("11111111111111112222222222222222"),
			ISOUtils.hex2byte("33333333333333334444444444444444"),
			ISOUtils.hex2byte("55555555555555556666666666666666")};

	@Before
	public void openK21() throws Exception {
		terminal.keys.setMainKey(2, MAIN_KEY);
		open(2);
	}

	/** PIN, MAC and data keys, each encrypted under the main key and followed by its 4-byte check value. */
	static String signUpData() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] key : KEYS) {
			data.write(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, MAIN_KEY, key, null));
			data.write(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, key, new byte[8], null), 0, 4);
		}
		return ISOUtils.hexString(data.toByteArray());
	}

	@Test
	public void signUpLoadsTheWorkingKeysAndAWrongCheckValueIsRefused() throws Exception {
		String signUp = signUpData();
		pos.requestPosSignUp(0, 2, "", signUp, 30);
		assertEquals("onReceiveSignUp [true]", calls.next());
		assertArrayEquals(KEYS[0], terminal.keys.workingKey(WorkingKeyType.PININPUT, 2));
		assertArrayEquals(KEYS[1], terminal.keys.workingKey(WorkingKeyType.MAC, 2));
		assertArrayEquals(KEYS[2], terminal.keys.workingKey(WorkingKeyType.DATAENCRYPT, 2));

		// the MAC key's first byte altered in transit: it no longer matches its check value
		pos.requestPosSignUp(0, 2, "", signUp.substring(0, 40) + "FF" + signUp.substring(42), 30);
		assertEquals("onReceiveSignUp [false]", calls.next());
		assertTrue(calls.next().startsWith("onReceiveError ["));
		assertArrayEquals(KEYS[1], terminal.keys.workingKey(WorkingKeyType.MAC, 2));
	}

	@Test
	public void macOfDataIsMadeWithTheRandomKey() throws Exception {
		byte[] random = ISOUtils.hex2byte("0F1E2D3C4B5A6978");
		byte[] data = "0200 transaction data".getBytes();
		pos.requestMacDataEnc(random, data, 30);

		byte[] chain = TerminalKeys.crypt(Cipher.ENCRYPT_MODE, random, Arrays.copyOf(data, 24), new byte[8]);
		String mac = ISOUtils.hexString(Arrays.copyOfRange(chain, 16, 24));
		assertEquals("onReceiveMacDataEnc [" + mac + ", 0F1E2D3C4B5A6978]", calls.next());
	}
}
