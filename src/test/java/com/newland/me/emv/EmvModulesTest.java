package com.newland.me.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.newland.me.K21Driver;
import com.newland.me.ME3xDriver;
import com.newland.me.module.emv.level2.EmvLevel2Module;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Terminal;
import standin.TerminalEmv;

/** The terminal's EMV, qPBOC and K21 inner level-2 modules against the stand-in terminal. */
@RunWith(RobolectricTestRunner.class)
public class EmvModulesTest {
	private static final String DEBIT = "A000000333010101", CREDIT = "A000000333010102";
	private final Terminal terminal = Terminal.start();
	private Device device;

	@After
	public void tearDown() {
		device.destroy();
		terminal.stop();
	}

	private static byte[] hex(String hex) {
		return ISOUtils.hex2byte(hex);
	}

	private Device k21() throws Exception {
		return device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());
	}

	@Test
	public void aidsCaKeysAndTerminalParamsReachTheTerminal() throws Exception {
		EmvModule emv = (EmvModule) k21().getStandardModule(ModuleType.COMMON_EMV);
		assertTrue(emv.addAID(new AIDConfig(hex("9F0607A00000033301019F1B0400002710"))));
		assertTrue(emv.addAIDWithDataSource(hex("9F0608" + CREDIT)));
		assertEquals(2, emv.fetchAllAID().size());
		assertEquals("00002710", ISOUtils.hexString(emv.fetchSpecifiedAID(hex("A0000003330101")).getExternal(0x9F1B)));
		assertTrue(emv.deleteAID(hex(CREDIT)));
		assertFalse(emv.deleteAID(hex(CREDIT)));
		assertEquals(1, emv.fetchAllAID().size());
		assertTrue(emv.clearAllAID());
		assertTrue(emv.fetchAllAID().isEmpty());

		assertTrue(emv.addCAPublicKey(hex("A000000333"), new CAPublicKey(hex("9F220101DF0203C0FFEEDF040103"))));
		assertTrue(emv.addCAPublicKeyWithDataSource(hex("9F0605A0000000049F220105DF0203BEEF01DF040103")));
		assertEquals("C0FFEE", ISOUtils.hexString(emv.fetchSpecifiedCAPublicKey(hex("A000000333"), 1).getExternal(0xDF02)));
		assertEquals(2, emv.fetchAllCAPublicKey().size());
		assertTrue(emv.clearCAPublicKeyByRid(hex("A000000333")));
		assertNotNull(terminal.emv.caKey("A000000004", 5));
		assertEquals(1, emv.fetchAllCAPublicKey().size());
		assertTrue(emv.clearAllCAPublicKey());
		assertTrue(emv.fetchAllCAPublicKey().isEmpty());

		assertTrue(emv.setTrmnlParams(new TerminalConfig(hex("9F4E0653484F502030"))));
		assertEquals("SHOP 0", terminal.emv.params().getString(0x9F4E));
	}

	private Device me3x() throws Exception {
		return device = new ME3xDriver().connect(RuntimeEnvironment.getApplication(),
				new BlueToothV100ConnParams(Terminal.BLUETOOTH_ADDRESS));
	}

	/** On an ME3x terminal by Bluetooth, whose EMV module is EmvModuleV2. */
	@Test(timeout = 60000)
	public void tappedCardPaysOfflineAndItsAccountAndPbocLogShowIt() throws Exception {
		EmvModule emv = (EmvModule) me3x().getStandardModule(ModuleType.COMMON_EMV);
		emv.addAIDWithDataSource(hex("9F0607A0000003330101"));
		emv.addCAPublicKeyWithDataSource(hex("9F0605A0000003339F220101DF0203C0FFEE"));
		TerminalEmv.Chip chip = new TerminalEmv.Chip("6225880012345678", "301231", DEBIT).balance(10000);
		terminal.emv.insert(chip);
		assertTrue(emv.fetchPbocLog().isEmpty());
		terminal.emv.tap(chip);
		QPBOCModule qpboc = (QPBOCModule) device.getStandardModule(ModuleType.COMMON_QPBOC);
		EmvTransInfo paid = qpboc.startQPBOC(new BigDecimal("12.34"), 10, TimeUnit.SECONDS);
		assertEquals(Integer.valueOf(1), paid.getExecuteRslt());
		assertEquals("6225880012345678", paid.getCardNo());
		assertEquals(new BigDecimal("87.66"), paid.getQpbocCardFunds());
		assertEquals(8, paid.getExternal(0x9F26).length);

		terminal.emv.insert(chip);
		EmvCardInfo account = emv.getAccountInfo(Collections.<Integer>emptySet());
		assertEquals("6225880012345678", account.getCardNo());
		assertEquals("301231", account.getCardExpirationDate());
		assertEquals("01", account.getCardSequenceNumber());
		assertEquals(new BigDecimal("87.66"), account.getPbocCardFunds());
		List<PbocTransLog> log = emv.fetchPbocLog();
		assertEquals(1, log.size());
		assertEquals(new BigDecimal("12.34"), log.get(0).getAmount());
	}

	/** A step after the first sends the tags without 9F5D; a later first step still sends them all. */
	@Test
	public void laterStepsLeaveTheFirstStepsTagsWhole() throws Exception {
		EmvTransControllerImpl controller = new EmvTransControllerImpl(me3x(), null, ProcessStep.fallbackSequence());
		EmvTransaction analysis = new EmvTransaction(), readCard = new EmvTransaction();
		analysis.setStep(6);
		controller.fillTransContext(analysis);
		readCard.setStep(1);
		controller.fillTransContext(readCard);
		assertArrayEquals(EmvModuleV2.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class)), readCard.getExternal(0xDF35));
	}

	/** Selects the second application offered, enters the PIN, and hands over the online request. */
	private static class Cardholder implements EmvControllerListener {
		final LinkedBlockingQueue<EmvTransInfo> online = new LinkedBlockingQueue<EmvTransInfo>();
		String offered;

		public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) {
			offered = ISOUtils.hexString(info.getExternal(0xDF7D));
			controller.selectApplication(hex(CREDIT));
		}

		public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) {
			controller.transferConfirm(true);
		}

		public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) {
			controller.sendPinInputResult(0, "2468".getBytes());
		}

		public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
			online.add(info);
		}

		public void onEmvFinished(boolean approved, EmvTransInfo info) {
		}

		public void onFallback(EmvTransInfo info) {
		}

		public void onError(EmvTransController controller, Exception e) {
			e.printStackTrace();
		}
	}

	@Test
	public void k21InnerLevel2SelectsTheApplicationTakesThePinAndLogsTheSale() throws Exception {
		EmvLevel2Module level2 = (EmvLevel2Module) k21().getExModule("EMV_INNERLEVEL2");
		level2.addAIDWithDataSource(hex("9F0607A0000003330101"));
		terminal.emv.insert(new TerminalEmv.Chip("6225880087654321", "291130", DEBIT, CREDIT).offlinePin("2468"));
		Cardholder cardholder = new Cardholder();
		EmvTransController controller = level2.getEmvTransController(cardholder);
		controller.startEmv(new BigDecimal("25000000.00"), null, false);

		EmvTransInfo request = cardholder.online.poll(10, TimeUnit.SECONDS);
		assertEquals("4F08" + DEBIT + "4F08" + CREDIT, cardholder.offered);
		assertEquals(CREDIT, ISOUtils.hexString(request.getExternal(0x84)));
		assertEquals("010002", ISOUtils.hexString(request.getExternal(0x9F34)));
		assertEquals("80", ISOUtils.hexString(request.getExternal(0x9F27)));
		EmvTransInfo result = controller.secondIssuance(new SecondIssuanceRequest(hex("8A023030")));
		assertEquals(Integer.valueOf(1), result.getExecuteRslt());
		assertEquals("40", ISOUtils.hexString(result.getExternal(0x9F27)));

		List<PbocTransLog> log = level2.fetchPbocLog();
		assertEquals(1, log.size());
		assertEquals(new BigDecimal("25000000.00"), log.get(0).getAmount());
	}
}
