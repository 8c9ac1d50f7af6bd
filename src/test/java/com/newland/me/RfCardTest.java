package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.Terminal;

@RunWith(RobolectricTestRunner.class)
public class RfCardTest {
	private static final byte[] UID = {0x11, 0x22, 0x33, 0x44};
	private static final byte[] DEFAULT_KEY = ISOUtils.hex2byte("FFFFFFFFFFFF");
	private final Terminal terminal = Terminal.start();
	private Device device;
	private RFCardModule rf;

	@Before
	public void open() throws Exception {
		device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());
		rf = (RFCardModule) device.getStandardModule(ModuleType.COMMON_RFCARDREADER);
	}

	@After
	public void close() {
		device.destroy();
		terminal.stop();
	}

	@Test
	public void cpuCardIsFoundPoweredOnAndAnswersAnApduWithItsGetResponse() {
		terminal.rfCard.tapCpuCard(UID);
		terminal.rfCard.addApplication("A000000333010101", "PBOC DEBIT");
		RFResult found = rf.searchCard(RFCardType.ACARD, 2);
		assertEquals(RFCardType.ACARD, found.getCardType());
		assertArrayEquals(UID, found.getSerialNo());
		assertEquals("0400", ISOUtils.hexString(found.getAtqa()));
		assertArrayEquals(UID, rf.powerOn(RFCardType.ACARD, 2).getSerialNo());

		byte[] answer = rf.call(ISOUtils.hex2byte("00A4040008A00000033301010100"), 5, TimeUnit.SECONDS);
		assertEquals("6F188408A000000333010101A50C500A" + ISOUtils.hexString("PBOC DEBIT".getBytes()) + "9000",
				ISOUtils.hexString(answer));
		assertEquals("6A82", ISOUtils.hexString(rf.call(ISOUtils.hex2byte("00A4040002A00100"), 5, TimeUnit.SECONDS)));
		rf.powerOff(2);
	}

	@Test
	public void mifareBlocksAreReadWrittenIncrementedAndDecrementedOnceAuthenticated() {
		terminal.rfCard.tapMifareCard(UID);
		byte[] keyB = ISOUtils.hex2byte("B0B1B2B3B4B5");
		terminal.rfCard.setSectorKeys(1, DEFAULT_KEY, keyB);
		assertEquals(RFCardType.M1CARD, rf.powerOn(RFCardType.M1CARD, 2).getCardType());

		rf.storeKey(RFKeyMode.KEY_B, 1, keyB);
		rf.loadKey(RFKeyMode.KEY_B, 1);
		rf.authenticateByLoadedKey(RFKeyMode.KEY_B, UID, 4);
		byte[] data = "sixteen bytes!!!".getBytes();
		rf.writeDataBlock(5, data);
		assertArrayEquals(data, rf.readDataBlock(5));

		rf.authenticateByExtendKey(RFKeyMode.KEY_A, UID, 8, DEFAULT_KEY);
		rf.writeDataBlock(9, valueBlock(100, 9));
		rf.incrementOperation(9, ISOUtils.hex2byte("19000000"));
		rf.decrementOperation(9, ISOUtils.hex2byte("05000000"));
		assertArrayEquals(valueBlock(120, 9), rf.readDataBlock(9));
	}

	@Test
	public void wrongKeyIsRefusedAndLeavesTheSectorClosed() {
		terminal.rfCard.tapMifareCard(UID);
		rf.powerOn(RFCardType.M1CARD, 2);
		try {
			rf.authenticateByExtendKey(RFKeyMode.KEY_A, UID, 4, ISOUtils.hex2byte("A0A1A2A3A4A5"));
			fail("wrong key accepted");
		} catch (DeviceRTException expected) {
			// refused by the card
		}
		try {
			rf.readDataBlock(4);
			fail("read without authentication");
		} catch (DeviceRTException expected) {
			// sector still closed
		}
	}

	/** Mifare value block: value, its inverse, value, then the address, its inverse, twice. */
	private static byte[] valueBlock(int value, int address) {
		byte[] block = new byte[16];
		for (int i = 0; i < 4; i++) {
			block[i] = block[i + 8] = (byte) (value >> 8 * i);
			block[i + 4] = (byte) ~block[i];
			block[12 + i] = (byte) (i % 2 == 0 ? address : ~address);
		}
		return block;
	}
}
