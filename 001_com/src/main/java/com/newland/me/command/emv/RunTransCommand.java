package com.newland.me.command.emv;

import com.newland.me.emv.EmvTransaction;

/**
 * 执行EMV流程的一步，同 {@link StartEmvCommand}
 */
public class RunTransCommand extends StartEmvCommand {

    public RunTransCommand(EmvTransaction trans) {
        super(trans);
    }
}
