package com.newland.me.command;

/**
 * 复位终端当前的处理，同 {@link AbortCommand}
 */
public class ResetCommand extends AbortCommand {
}
