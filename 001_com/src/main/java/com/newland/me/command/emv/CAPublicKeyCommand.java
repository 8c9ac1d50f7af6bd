package com.newland.me.command.emv;

import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.List;

/**
 * CA公钥管理，同 {@link CaPublicKeyCommand}
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x02}, response = CAPublicKeyCommand.Response.class)
public class CAPublicKeyCommand extends CaPublicKeyCommand {

    private CAPublicKeyCommand(CaPublicKeyCommand command) {
        super(command);
    }

    /**
     * 同 {@link CaPublicKeyCommand#clearAll(byte[])}
     */
    public static CaPublicKeyCommand clearByRid(byte[] rid) {
        return clearAll(rid);
    }

    /**
     * 同 {@link CaPublicKeyCommand#fetch(byte[], int)}
     */
    public static CAPublicKeyCommand fetchSpecified(byte[] rid, int index) {
        return new CAPublicKeyCommand(fetch(rid, index));
    }

    public static CAPublicKeyCommand fetchAll() {
        return new CAPublicKeyCommand(CaPublicKeyCommand.fetchAll());
    }

    @ResponseDefinition
    public static class Response extends CaPublicKeyCommand.Response {

        public CAPublicKey getCAPublicKey() {
            return getCaPublicKey();
        }

        public List<CAPublicKey> getCAPublicKeys() {
            return getCaPublicKeys();
        }
    }
}
