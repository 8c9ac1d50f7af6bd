package com.newland.mtype.module.common.pin;

/**
 * 密码输入时六类按键的按键音设置
 */
public class KeySoundParams {
	private final Enum<?>[] sounds;

	public KeySoundParams(KeySoundType.NumKeySound numKeySound, KeySoundType.StarKeySound starKeySound,
			KeySoundType.PoundKeySound poundKeySound, KeySoundType.CancelKeySound cancelKeySound,
			KeySoundType.BackspaceKeySound backspaceKeySound, KeySoundType.EnterKeySound enterKeySound) {
		this.sounds = new Enum<?>[] {numKeySound, starKeySound, poundKeySound, cancelKeySound,
				backspaceKeySound, enterKeySound};
	}

	/** 指令中的6字节设置，按构造参数顺序，每字节为设置的序号 */
	public byte[] toBytes() {
		byte[] out = new byte[sounds.length];
		for (int i = 0; i < sounds.length; i++) {
			out[i] = (byte) sounds[i].ordinal();
		}
		return out;
	}
}
