package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TerminalEmv;

/** EMV through IRequestPosFunction as an app calls it, on a K21 terminal. */
@RunWith(RobolectricTestRunner.class)
public class EmvAppTest extends AppTest {
	private static final String PAN = "6225880012345678";

	@Before
	public void openK21() throws Exception {
		open(2);
	}

	@Test
	public void aidAndCaKeyUpdatesReachTheTerminal() throws Exception {
		pos.emvUpdateParam(0, 0, ISOUtils.hex2byte("9F0607A00000033301019F1B0400001388"), 30);
		pos.emvUpdateParam(0, 1, ISOUtils.hex2byte("9F0605A0000003339F220102DF0204C0FFEE01DF040103"
				+ "DF03141234567890123456789012345678901234567890DF050420301231"), 30);
		TLVPackage key = terminal.emv.caKey("A000000333", 2);
		assertEquals("C0FFEE01", ISOUtils.hexString(key.getValue(0xDF02)));
		assertEquals("03", ISOUtils.hexString(key.getValue(0xDF04)));
		assertEquals("1234567890123456789012345678901234567890", ISOUtils.hexString(key.getValue(0xDF03)));
		assertEquals("20301231", ISOUtils.hexString(key.getValue(0xDF05)));
		assertEquals("00001388", ISOUtils.hexString(terminal.emv.aid("A0000003330101").getValue(0x9F1B)));
	}

	/** Updates the AID, inserts a card, reads it and starts EMV for 12.34: the online request's fields. */
	private String[] startOnInsertedCard() throws Exception {
		pos.emvUpdateParam(0, 0, ISOUtils.hex2byte("9F0607A0000003330101"), 30);
		terminal.emv.insert(new TerminalEmv.Chip(PAN, "301231", "A000000333010101"));
		pos.requestCardSwiper(0, new byte[8], "12.34", 30);
		assertTrue(calls.next().startsWith("onReceiveCardInfo [ICCard"));
		pos.emvStart(0, 0, "12.34", "0", "20260101", "120000", true, 30);
		String start = calls.next();
		assertTrue(start, start.startsWith("onReceiveEMVStartResult ["));
		return start.substring(start.indexOf('[') + 1, start.length() - 1).split(", ");
	}

	@Test
	public void emvStartGivesTheOnlineRequestAndIssuerApprovalCompletesIt() throws Exception {
		String[] request = startOnInsertedCard();
		assertEquals("N9000000012345678", request[0]);
		assertEquals(PAN + "D301222015678F", request[2]);
		assertEquals(PAN, request[5]);
		assertEquals("01", request[6]);
		assertEquals("301231", request[8]);
		TLVPackage field55 = TLVPackage.unpack(ISOUtils.hex2byte(request[7]));
		assertEquals("000000001234", ISOUtils.hexString(field55.getValue(0x9F02)));
		assertEquals("80", ISOUtils.hexString(field55.getValue(0x9F27)));
		assertEquals(8, field55.getValue(0x9F26).length);

		pos.emvOnlineDataProcess(0, "8A023030", 30);
		String done = calls.next();
		assertTrue(done, done.startsWith("onReceiveEMVOnlineDataProcessResult ["));
		TLVPackage result = TLVPackage.unpack(ISOUtils.hex2byte(done.substring(done.indexOf('[') + 1, done.indexOf(','))));
		assertEquals("40", ISOUtils.hexString(result.getValue(0x9F27)));
	}

	@Test
	public void issuerDeclineIsReported() throws Exception {
		startOnInsertedCard();
		pos.emvOnlineDataProcess(0, "8A023531", 30);
		assertEquals("onReceiveError [01, 10, 交易拒绝]", calls.next());
	}

	@Test
	public void emvStopCancelsTheRunningTransaction() throws Exception {
		startOnInsertedCard();
		pos.emvStop();
		assertEquals("onReceiveError [0E, 10, 持卡人按了取消]", calls.next());
	}
}
