package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.common.ByteUtils;
import com.newland.mtype.util.ISOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;

import standin.TerminalKeys;

@RunWith(RobolectricTestRunner.class)
public class CardReadingTest extends AppTest {
	private static final String PAN = "6222021234567890123";
	private static final String TRACK2 = PAN + "=25121011234567890";
	private static final String RANDOM = "0F1E2D3C4B5A6978";

	/** Loads the PIN, MAC and data keys at index 2 as an app signs up. */
	private void signUp() throws Exception {
		terminal.keys.setMainKey(2, SignUpAndMacTest.MAIN_KEY);
		pos.requestPosSignUp(0, 2, "", SignUpAndMacTest.signUpData(), 30);
		assertEquals("onReceiveSignUp [true]", calls.next());
	}

	/** Zero-padded 3DES ECB under a key, as hex. */
	private static String encrypted(byte[] key, byte[] data) throws Exception {
		return ISOUtils.hexString(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, key,
				Arrays.copyOf(data, (data.length + 7) / 8 * 8), null));
	}

	private static byte[] pinBlock(String pin) {
		return ByteUtils.process(ByteUtils.getPinBlock(pin), ByteUtils.getPanInfo(PAN));
	}

	@Test
	public void swipedTrackReachesTheAppWithThePinEnteredAfterItOnAnMe30() throws Exception {
		terminal.setModel("ME30");
		open(1);
		signUp();
		terminal.cards.swipe("", TRACK2, "99" + PAN + "=15615600000000000");
		pos.requestCardSwiper(0, ISOUtils.hex2byte(RANDOM), "12.5", 5);
		assertEquals("交易金额:12.5元\n请刷卡/插卡--->", terminal.panel.screen());
		terminal.keys.type("123456");
		terminal.keys.enter();
		// type 0 asks track 2 alone
		assertEquals("onReceiveCardInfo [, N9000000012345678, T0000042, , " + encrypted(SignUpAndMacTest.KEYS[2],
				TRACK2.getBytes()) + ", , " + encrypted(SignUpAndMacTest.KEYS[0], pinBlock("123456")) + ", " + RANDOM
				+ ", " + PAN + ", 2512, ]", calls.next());
	}

	@Test
	public void encryptedPinAfterASwipeIsMadeWithItsPan() throws Exception {
		terminal.setModel("ME11");
		open(2);
		signUp();
		terminal.cards.swipe("", TRACK2, "");
		pos.requestCardSwiper(1, ISOUtils.hex2byte(RANDOM), "0", 5);
		assertTrue(calls.next().endsWith(", " + RANDOM + ", " + PAN + ", 2512, ]"));
		pos.getEncPin("1234");
		assertEquals("onReceiveEncPin [" + encrypted(SignUpAndMacTest.KEYS[2], pinBlock("1234")) + "]", calls.next());
	}

	@Test
	public void insertedIcCardIsReported() throws Exception {
		open(2);
		terminal.cards.insert();
		pos.requestCardSwiper(1, new byte[8], "0", 5);
		assertEquals("onReceiveCardInfo [ICCard, , , , , , , , , , ]", calls.next());
	}

	@Test
	public void plainCardNumberIsTrack2UpToTheSeparator() throws Exception {
		open(2);
		pos.requestGetCardCode(0, 5);
		Thread.sleep(300);
		terminal.cards.swipe("", TRACK2, "");
		assertEquals("onReceiveCardCode [6222021234567890123]", calls.next());
	}

	@Test
	public void cancellingAWaitingReadEndsIt() throws Exception {
		open(2);
		pos.requestCardSwiper(1, new byte[8], "0", 30);
		Thread.sleep(300);
		pos.cancelCheckCard();
		assertEquals(new HashSet<String>(Arrays.asList("onReceiveCancelResult [true]", "onReceiveError [0E, 4, 刷卡取消]")),
				new HashSet<String>(Arrays.asList(calls.next(), calls.next())));
	}

	@Test
	public void readWithNoCardTimesOut() throws Exception {
		open(2);
		long start = System.currentTimeMillis();
		pos.requestCardSwiper(1, new byte[8], "0", 1);
		assertEquals("onReceiveError [0E, 4, 刷卡异常]", calls.next());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}
}
