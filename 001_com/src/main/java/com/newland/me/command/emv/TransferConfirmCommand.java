package com.newland.me.command.emv;

/**
 * 确认或拒绝交易并结束EMV流程，同 {@link EnableEmvCommand}
 */
public class TransferConfirmCommand extends EnableEmvCommand {

    public TransferConfirmCommand(boolean confirm) {
        super(confirm);
    }
}
