package com.newland.me.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.me.K21Driver;
import com.newland.me.ME3xDriver;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.K21SecurityModule;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import standin.Terminal;
import standin.TerminalKeys;

@RunWith(RobolectricTestRunner.class)
public class SecurityModuleTest {
	private final Terminal terminal = Terminal.start();
	private Device device;

	@After
	public void tearDown() {
		if (device != null) {
			device.destroy();
		}
		terminal.stop();
	}

	private SecurityModule k21() throws Exception {
		device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());
		return (SecurityModule) device.getStandardModule(ModuleType.COMMON_SECURITY);
	}

	@Test
	public void randomDeviceInfoCsnAndKeyPairOverBluetooth() throws Exception {
		device = new ME3xDriver().connect(RuntimeEnvironment.getApplication(),
				new BlueToothV100ConnParams(Terminal.BLUETOOTH_ADDRESS));
		SecurityModule security = (SecurityModule) device.getStandardModule(ModuleType.COMMON_SECURITY);

		byte[] random = security.getSecurityRandom();
		assertEquals(8, random.length);
		assertFalse(Arrays.equals(random, security.getSecurityRandom()));
		assertEquals("CSN0001", security.getDeviceInfo().getCSN());
		security.setCSN("CSN4242");
		assertEquals("CSN4242", security.getDeviceInfo().getCSN());
		assertEquals("CSN4242", security.getDeviceInfoByAudio().getCSN());

		AuthenticationResult pair = security.generateAsymmetricData(1, 512, 65537);
		assertEquals(ResultCode.SUCCESS, pair.getResultCode());
		KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pair.getData()));
		assertEquals(0, pair.getExtraData().length % 8);
	}

	/** The server checks the identify data with the key it shares, then proves itself with the terminal's random. */
	@Test
	public void identifyAndBidirectionalAuthenticationOnK21() throws Exception {
		SecurityModule security = k21();
		byte[] key = terminal.security.authKey();
		byte[] serverRandom = ISOUtils.hex2byte("0123456789ABCDEF");

		String[] identify = security.deviceIdentify(CertifiedModel.TDES, serverRandom).split("\\|");
		assertArrayEquals(serverRandom, TerminalKeys.crypt(Cipher.DECRYPT_MODE, key, ISOUtils.hex2byte(identify[0]), null));
		byte[] terminalRandom = ISOUtils.hex2byte(identify[1]);
		AuthenticationResult passed = authenticate(security, key, terminalRandom);
		assertEquals(ResultCode.SUCCESS, passed.getResultCode());
		assertEquals(8, passed.getData().length);
		assertEquals("replayed random", ResultCode.FAILED, authenticate(security, key, terminalRandom).getResultCode());
		byte[] wrongKey = key.clone();
		wrongKey[0] ^= 0x10;
		assertEquals(ResultCode.FAILED, authenticate(security, wrongKey, security.getSecurityRandom()).getResultCode());
		assertNull(security.deviceIdentify(CertifiedModel.TDES, new byte[3]));
	}

	private AuthenticationResult authenticate(SecurityModule security, byte[] key, byte[] random) throws Exception {
		byte[] block = new byte[24];
		System.arraycopy(random, 0, block, 0, 8);
		System.arraycopy("CSN0001".getBytes(), 0, block, 8, 7);
		return security.bidirectionalAuthentication(AuthenticationType.RSA, AuthDataMode.CIPHER, 8, 7,
				TerminalKeys.crypt(Cipher.ENCRYPT_MODE, key, block, null), new byte[0], new byte[0]);
	}

	@Test
	public void keySoundAndIm81ConfirmReachK21() throws Exception {
		K21SecurityModule security = (K21SecurityModule) k21();
		security.turnoffKeySound();
		assertFalse(terminal.security.keySound());
		security.turnOnKeySound();
		assertTrue(terminal.security.keySound());
		security.confirmForIM81();
		assertEquals(1, terminal.security.im81Confirms());
	}
}
