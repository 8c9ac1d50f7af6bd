package com.newland.mtype.module.common.pin;

/**
 * 各类按键的按键音设置。每类的常量顺序相同，序号即指令中的设置字节：0关闭，1打开，2随终端按键音开关。
 */
public final class KeySoundType {
	private KeySoundType() {
	}

	/** 数字键 */
	public enum NumKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}

	/** '*'键 */
	public enum StarKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}

	/** '#'键 */
	public enum PoundKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}

	/** 取消键 */
	public enum CancelKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}

	/** 退格键 */
	public enum BackspaceKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}

	/** 确认键 */
	public enum EnterKeySound {
		TURNOFF_KEYSOUND, TURNON_KEYSOUND, TURNON_CONDITION
	}
}
