/*
 * Exposes the contactless card reader as a standard module: each public method wraps its arguments
 * in one command object, runs it on the device through the inherited execute or
 * executeWithTimeout, and unwraps the typed response. The only state is the device handed to the
 * superclass. Methods that return data throw NullPointerException when the device returns no
 * response, rather than returning null. call can send two APDUs: when the card answers with a bare
 * 61XX status, it sends a GET RESPONSE and returns that reply instead.
 */
package com.newland.me.rfcard;

import com.newland.me.command.rfcard.AuthenticateByExtendKey;
import com.newland.me.command.rfcard.AuthenticateByLoadedKey;
import com.newland.me.command.rfcard.ChooseCard;
import com.newland.me.command.rfcard.DecrementValue;
import com.newland.me.command.rfcard.IncrementValue;
import com.newland.me.command.rfcard.LoadKey;
import com.newland.me.command.rfcard.PowerOff;
import com.newland.me.command.rfcard.PowerOn;
import com.newland.me.command.rfcard.PreventConflict;
import com.newland.me.command.rfcard.ReadDataBlock;
import com.newland.me.command.rfcard.SearchCard;
import com.newland.me.command.rfcard.StoreKey;
import com.newland.me.command.rfcard.TransmitApdu;
import com.newland.me.command.rfcard.WriteDataBlock;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.BaseMESeriesDevice;

import java.util.concurrent.TimeUnit;

public class RFCardModuleImpl extends AbstractModule implements RFCardModule {

    public RFCardModuleImpl(BaseMESeriesDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_RFCARDREADER;
    }

    @Override
    public String getExModuleType() {
        // There is no extended type name; the reader is identified only through
        // getStandardModuleType.
        return null;
    }

    @Override
    public void powerOff(int timeout) {
        this.execute(new PowerOff(timeout));
    }

    @Override
    public byte[] call(byte[] command, long timeout, TimeUnit timeUnit) {
        // Only this APDU path takes a caller-supplied timeout and unit; the GET RESPONSE that may
        // follow uses plain execute.
        TransmitApdu.TransmitResponse apduResp = this
            .executeWithTimeout(new TransmitApdu(command), timeout, timeUnit);
        byte[] data = null;
        if (null != apduResp) {
            data = apduResp.getData();
            if (null != data) {
                String responseStr = ISOUtils.hexString(data);
                // 确认0x61的意义，有可能不是61XX格式
                if (data.length == 2 && responseStr.startsWith("61")) {
                    // get completed response data
                    byte[] lengthField = new byte[] { data[1] };
                    data = sendGetResponseApdu(lengthField);
                }
                // A reply of any other length or status, including an error status word, is
                // returned unchanged.
                return data;

            }
        }
        // Reached both when the response object is null and when it carries null data.
        throw new NullPointerException("response is null!");
    }

    /**
     * processes GetResponse CMD,return data
     * 
     * @param data bytes appended to the GET RESPONSE header 00C00000
     * @return the response data of the card
     */
    public byte[] sendGetResponseApdu(byte[] data) {
        byte[] cmdBase = ISOUtils.hex2byte("00C00000");
        // The command is the four header bytes followed by every byte of data. A one-byte length
        // gives a five-byte APDU.
        byte[] command = new byte[cmdBase.length + data.length];

        System.arraycopy(cmdBase, 0, command, 0, cmdBase.length);
        System.arraycopy(data, 0, command, cmdBase.length, data.length);
        // The GET RESPONSE result is returned as is, so a second 61XX reply is not followed up
        // here.
        TransmitApdu.TransmitResponse apduResp = this
            .execute(new TransmitApdu(command));
        if (null != apduResp) {
            return apduResp.getData();
        }
        throw new NullPointerException("response is null!");

    }

    @Override
    public void storeKey(RFKeyMode rfKeyMode, int index, byte[] key) {
        this.execute(new StoreKey(rfKeyMode, index, key));
    }

    @Override
    public void loadKey(RFKeyMode rfKeyMode, int sector) {
        this.execute(new LoadKey(rfKeyMode, sector));
    }

    @Override
    public void authenticateByLoadedKey(RFKeyMode rfKeyMode, byte[] uid, int block) {
        this.execute(new AuthenticateByLoadedKey(rfKeyMode, uid, block));
    }

    @Override
    public void authenticateByExtendKey(RFKeyMode rfKeyMode, byte[] uid, int keyid, byte[] key) {
        this.execute(new AuthenticateByExtendKey(rfKeyMode, uid, keyid, key));
    }

    @Override
    public byte[] readDataBlock(int block) {
        ReadDataBlock.ReadDataBlockResponse resp = this
            .execute(new ReadDataBlock(block));
        if (null != resp) {
            return resp.getData();
        }
        throw new NullPointerException("response is null!");

    }

    @Override
    public void writeDataBlock(int block, byte[] data) {
        this.execute(new WriteDataBlock(block, data));
    }

    @Override
    public void incrementOperation(int block, byte[] data) {
        this.execute(new IncrementValue(block, data));
    }

    @Override
    public void decrementOperation(int block, byte[] data) {
        this.execute(new DecrementValue(block, data));
    }

    @Override
    public RFResult powerOn(RFCardType cardType, int timeout, String cardSlot) {
        // The device gets timeout, and the host waits timeout plus 3 seconds. For example, 10
        // becomes 13 seconds, so the device has its full period before the host-side wait ends.
        PowerOn.PowerOnResponse resp = this.executeWithTimeout(new PowerOn(
            cardType, timeout,  cardSlot), timeout + 3,
            TimeUnit.SECONDS);
        if (null != resp) {
            // The result holds the card type, serial number and ATQA taken from the response.
            return new RFResult(resp.getCardType(), resp.getSerialNo(), resp.getAtqa());
        }
        throw new NullPointerException("response is null!");

    }

    @Override
    public RFResult powerOn(RFCardType cardType, int timeout) {
        // Delegates with a null card slot.
        return powerOn(cardType, timeout, null);
    }

    @Override
    public RFResult searchCard(RFCardType cardType, int timeout) {
        // Uses the same three-second host-side margin over the device timeout as powerOn.
        SearchCard.SearchCardResponse resp = this.executeWithTimeout(new SearchCard(cardType, timeout),timeout + 3,TimeUnit.SECONDS);
        if (null != resp) {
            return new RFResult(resp.getCardType(), resp.getSerialNo(), resp.getAtqa());
        }
        throw new NullPointerException("response is null!");
    }

    @Override
    public byte[] preventConflict() {
        PreventConflict.PreventConflictResponse resp = this.execute(new PreventConflict());
        if (null != resp) {
            // Returns the UID bytes from the response. They are the same byte[] type that
            // chooseCard and the authenticate methods take.
            return resp.getUid();
        }
        throw new NullPointerException("response is null!");
    }

    @Override
    public void chooseCard(byte[] uid) {
        this.execute(new ChooseCard(uid));
    }
}
