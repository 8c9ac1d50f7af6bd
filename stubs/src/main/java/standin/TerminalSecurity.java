/*
 * Stand-in for the POS terminal's security area (random, CSN, device identify, bidirectional
 * authentication, key pairs, key sound, IM81 confirm), part of the stand-in terminal, a device that
 * is not rebuilt here. Each answer is computed from what the terminal holds: a triple-DES
 * authentication key it drew, the last random it gave out, its CSN. Test code only.
 */
package standin;

import static standin.Terminal.concat;
import static standin.Terminal.ok;
import static standin.Terminal.var;
import static standin.Terminal.varAt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class TerminalSecurity {
	private static final byte[][] REFUSED = {"01".getBytes()};

	private final SecureRandom drawn = new SecureRandom();
	private final byte[] authKey = draw(24);
	private volatile byte[] random = draw(8);
	private volatile boolean keySound = true;
	private volatile int im81Confirms;

	TerminalSecurity(final Terminal terminal) {
		terminal.handle(0x1102, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {ok(var(random = draw(8)))};
			}
		});
		// 设备认证：服务端随机数经认证密钥加密，附上终端的新随机数
		terminal.handle(0x1103, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] serverRandom = varAt(payload, 1);
				if (payload[0] != 0x01 || serverRandom.length == 0 || serverRandom.length % 8 != 0) {
					return REFUSED;
				}
				byte[] identify = TerminalKeys.crypt(Cipher.ENCRYPT_MODE, authKey, serverRandom, null);
				return new byte[][] {ok(var(identify), var(random = draw(8)))};
			}
		});
		terminal.handle(0x1104, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				terminal.csn = new String(varAt(payload, 1));
				return new byte[][] {ok()};
			}
		});
		// 双向认证：主私钥数据块（密文时经认证密钥加密）以防重放数据（终端上次给出的随机数）和CPSN（终端的CSN）开头；
		// 通过后应答经认证密钥加密的新随机数。每次认证都用掉上次的随机数。
		terminal.handle(0x1105, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] block = varAt(payload, 4);
				byte[] expected = concat(Arrays.copyOf(random, payload[2]),
						Arrays.copyOf(terminal.csn.getBytes(), payload[3]));
				random = draw(8);
				if (payload[1] == 0x01 && block.length % 8 == 0) {
					block = TerminalKeys.crypt(Cipher.DECRYPT_MODE, authKey, block, null);
				}
				if (!Arrays.equals(Arrays.copyOf(block, expected.length), expected)) {
					return REFUSED;
				}
				return new byte[][] {ok(var(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, authKey, random, null)))};
			}
		});
		// 生成RSA密钥对：应答公钥（X.509）和经认证密钥加密的私钥（PKCS#8，补零到8字节倍数）
		terminal.handle(0x1106, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				int bits = (payload[2] & 0xFF) << 8 | (payload[3] & 0xFF);
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(new RSAKeyGenParameterSpec(bits,
						new BigInteger(1, Arrays.copyOfRange(payload, 4, 8))), drawn);
				KeyPair pair = generator.generateKeyPair();
				byte[] privateKey = pair.getPrivate().getEncoded();
				privateKey = Arrays.copyOf(privateKey, (privateKey.length + 7) / 8 * 8);
				return new byte[][] {ok(var(pair.getPublic().getEncoded()),
						var(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, authKey, privateKey, null)))};
			}
		});
		terminal.handle(0x1107, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				keySound = payload[0] == 1;
				return new byte[][] {ok()};
			}
		});
		terminal.handle(0x1108, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				im81Confirms++;
				return new byte[][] {ok()};
			}
		});
	}

	private byte[] draw(int n) {
		byte[] bytes = new byte[n];
		drawn.nextBytes(bytes);
		return bytes;
	}


	/** The authentication key the terminal shares with its server. */
	public byte[] authKey() {
		return authKey.clone();
	}

	public boolean keySound() {
		return keySound;
	}

	/** How many IM81 confirms the terminal got. */
	public int im81Confirms() {
		return im81Confirms;
	}
}
