package com.newland.depend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.common.ByteUtils;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.ReadCardInfo;
import com.newland.depend.enums.MediaTypeEnum;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;

import standin.Terminal;
import standin.TerminalEmv;
import standin.TerminalKeys;
import testing.Calls;

/** Card reading, PIN, second issuance, MAC and firmware update through the PosManager an app gets. */
@RunWith(RobolectricTestRunner.class)
public class PosManagerTradeTest {
	private static final byte[] MAIN_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] KEY = ISOUtils.hex2byte("1C2D3E4F5A6B7C8D9EAFB0C1D2E3F405");
	private static final String PAN = "6225880012345678", DEBIT = "A000000333010101", CREDIT = "A000000333010102";
	private final Calls<PosManagerDelegate> calls = Calls.of(PosManagerDelegate.class);
	/** The arguments of the delegate's last call, for what its string does not show. */
	private Object[] last;
	private final PosManager pos = new PosManagerImpl().sharedInstance(RuntimeEnvironment.getApplication(),
			(PosManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {PosManagerDelegate.class}, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
							last = args;
							return method.invoke(calls.callback, args);
						}
					}));
	private final Terminal terminal = Terminal.start();

	@Before
	public void connect() throws Exception {
		terminal.keys.setMainKey(1, MAIN_KEY);
		pos.connectDeviceByBluetooth(10, Terminal.BLUETOOTH_ADDRESS);
		assertEquals("onConnectSucc []", calls.next());
	}

	@After
	public void tearDown() {
		pos.disconnectDevice();
		terminal.stop();
	}

	/** Loads KEY as the working key of a type at index 1. */
	private void loadKey(WorkingKeyType type) throws Exception {
		pos.loadWorkingKey(type, 1, TerminalKeys.crypt(Cipher.ENCRYPT_MODE, MAIN_KEY, KEY, null),
				Arrays.copyOf(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, KEY, new byte[8], null), 4), 0);
		assertEquals("onLoadWorkingKeySucc []", calls.next());
	}

	private static ReadCardInfo request(int timeout, OpenCardType... types) {
		ReadCardInfo request = new ReadCardInfo();
		request.setOpenCardType(types);
		request.setTimeout(timeout);
		request.setAmout(new BigDecimal("25.00"));
		request.setWkIndex(1);
		return request;
	}

	private CardInfoEntity readCard() throws Exception {
		assertTrue(calls.next().startsWith("onReadCardSucc"));
		return (CardInfoEntity) last[0];
	}

	@Test
	public void swipedCardGivesItsTracksEncryptedWithTheDataKey() throws Exception {
		loadKey(WorkingKeyType.DATAENCRYPT);
		String track2 = PAN + "=25121011234567890";
		terminal.cards.swipe("", track2, "");
		ReadCardInfo request = request(5, OpenCardType.SWIPER, OpenCardType.ICCARD);
		request.setEncrypt(true);
		pos.startReadCard(request);
		CardInfoEntity card = readCard();
		assertEquals(PAN + " 2512 0", card.getCardNo() + " " + card.getExpiryDate() + " " + card.getCardType());
		byte[] padded = Arrays.copyOf(track2.getBytes(), (track2.length() + 7) / 8 * 8);
		assertEquals(ISOUtils.hexString(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, KEY, padded, null)),
				new String(card.getStrTrack2()));
	}

	@Test
	public void icCardReadWithApplicationSelectionPinEntryAndSecondIssuance() throws Exception {
		loadKey(WorkingKeyType.PININPUT);
		pos.addAID(MediaTypeEnum.ALL, "9F0607A0000003330101");
		assertEquals("onAddAIDSucc []", calls.next());
		terminal.emv.insert(new TerminalEmv.Chip(PAN, "301231", DEBIT, CREDIT));
		ReadCardInfo request = request(5, OpenCardType.ICCARD);
		request.setPlainTag(Arrays.asList(0x9F27, 0x84));
		pos.startReadCard(request);
		assertEquals("onCheckCardStateSucc [IC_CARD]", calls.next());
		assertEquals("requestSelectApplication [" + Arrays.toString(ISOUtils.hex2byte("4F08" + DEBIT + "4F08" + CREDIT))
				+ "]", calls.next());
		pos.addSelectApplication(ISOUtils.hex2byte(CREDIT));
		CardInfoEntity card = readCard();
		assertEquals(Integer.valueOf(3), card.getExecuteRslt());
		assertEquals(PAN + " 01 1", card.getCardNo() + " " + card.getPanSeqNo() + " " + card.getCardType());
		assertEquals("9F2701808408" + CREDIT, ISOUtils.hexString(card.getIccDataPlain()));

		pos.startPinInput(PinManageType.MKSK, 1, "25.00", 4, "6", "30");
		terminal.keys.type("2468");
		terminal.keys.enter();
		assertTrue(calls.next().startsWith("onInputPinCompleted"));
		byte[] block = ByteUtils.process(ByteUtils.getPinBlock("2468"), ByteUtils.getPanInfo(PAN));
		assertArrayEquals(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, KEY, block, null), (byte[]) last[0]);

		pos.secondIssuance("8A023030");
		assertTrue(calls.next().startsWith("onSecondIssuance [1, "));
		assertEquals("40", ISOUtils.hexString(TLVPackage.unpack((byte[]) last[1]).getValue(0x9F27)));
	}

	@Test
	public void tappedCardPaysOffline() throws Exception {
		pos.addAID(MediaTypeEnum.CONTACTLESS, "9F0607A0000003330101");
		assertEquals("onAddAIDSucc []", calls.next());
		pos.addCAPublicKey("9F0605A0000003339F220101DF0203C0FFEE");
		assertEquals("onAddCAPKSucc []", calls.next());
		terminal.emv.tap(new TerminalEmv.Chip(PAN, "301231", DEBIT).balance(10000));
		pos.startReadCard(request(5, OpenCardType.ICCARD, OpenCardType.RFCARD));
		assertEquals("onCheckCardStateSucc [RF_CARD]", calls.next());
		CardInfoEntity card = readCard();
		assertEquals(PAN + " 1 2", card.getCardNo() + " " + card.getExecuteRslt() + " " + card.getCardType());
	}

	@Test
	public void cancelledReadTakesNoLaterSwipe() throws Exception {
		pos.startReadCard(request(30, OpenCardType.SWIPER));
		Thread.sleep(300);
		pos.cancelTrade();
		assertEquals("onCancelTradeSucc []", calls.next());
		terminal.cards.swipe("", PAN + "=25121011234567890", "");
		assertEquals("nothing", calls.next(1));
	}

	@Test
	public void macIsTheX99OfTheDataUnderTheLoadedMacKey() throws Exception {
		loadKey(WorkingKeyType.MAC);
		byte[] data = "0200 PURCHASE 25.00".getBytes();
		pos.calculateMAC(PinManageType.MKSK, 1, data, MacAlgorithm.X99);
		assertTrue(calls.next().startsWith("onGetMACSucc"));
		byte[] chain = TerminalKeys.crypt(Cipher.ENCRYPT_MODE, KEY, Arrays.copyOf(data, 24), new byte[8]);
		assertArrayEquals(Arrays.copyOfRange(chain, 16, 24), (byte[]) last[1]);
	}

	@Test
	public void firmwareUpdateReportsProgressToItsEndAndAMissingFileAnError() throws Exception {
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.bin");
		pos.updateFirmware(missing.getPath());
		assertTrue(calls.next().startsWith("onReceiveErrorCode [-100, "));

		byte[] image = new byte[10240];
		new Random(17).nextBytes(image);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		pos.updateFirmware(file.getPath());
		assertEquals("onUpdateFirmwareProcess [50.0]", calls.next());
		assertEquals("onUpdateFirmwareProcess [100.0]", calls.next());
		assertEquals("onUpdateFirmwareSucc []", calls.next());
		assertArrayEquals(image, terminal.storage.firmware());
	}
}
