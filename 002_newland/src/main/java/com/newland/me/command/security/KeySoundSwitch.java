package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 终端按键音开关：1打开，0关闭
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x07}, response = AnswerCodeResponse.class)
public class KeySoundSwitch extends AbstractCommand<AnswerCodeResponse> {
	@CommandField(description = "开关", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int on;

	private KeySoundSwitch(boolean on) {
		this.on = on ? 1 : 0;
	}

	public static KeySoundSwitch turnOn() {
		return new KeySoundSwitch(true);
	}

	public static KeySoundSwitch turnOff() {
		return new KeySoundSwitch(false);
	}
}
