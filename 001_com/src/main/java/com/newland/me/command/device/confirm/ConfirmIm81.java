package com.newland.me.command.device.confirm;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;

/**
 * IM81确认
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x08}, response = AnswerCodeResponse.class)
public class ConfirmIm81 extends AbstractCommand<AnswerCodeResponse> {
}
