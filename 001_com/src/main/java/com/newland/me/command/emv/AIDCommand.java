package com.newland.me.command.emv;

import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.List;

/**
 * AID参数管理，同 {@link AidCommand}
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x01}, response = AIDCommand.Response.class)
public class AIDCommand extends AidCommand {

    private AIDCommand(AidCommand command) {
        super(command);
    }

    /**
     * 同 {@link AidCommand#fetch(byte[])}
     */
    public static AIDCommand fetchSpecified(byte[] aid) {
        return new AIDCommand(fetch(aid));
    }

    public static AIDCommand fetchAll() {
        return new AIDCommand(AidCommand.fetchAll());
    }

    @ResponseDefinition
    public static class Response extends AidCommand.Response {

        public AIDConfig getAIDConfig() {
            return getAid();
        }

        public List<AIDConfig> getAIDConfigs() {
            return getAidList();
        }
    }
}
