/*
 * Security module for a K21-type device: it forwards requests for device info, random numbers,
 * device identification, CSN setting, bidirectional authentication, key-pair generation, the
 * key-sound switch and an IM81 confirmation as single commands, and unwraps their responses. Five
 * methods (serverIdentify and the four update methods) send nothing and always throw
 * UnsupportedOperationException. Responses are handled in two ways. getDeviceInfo,
 * getDeviceInfoByAudio and getSecurityRandom dereference the response directly. deviceIdentify
 * returns null on no response, and the two authentication-result methods return a FAILED result.
 */
package com.newland.me.security;

import com.newland.me.command.device.confirm.ConfirmIm81;
import com.newland.me.command.security.BidirectionalAuthentication;
import com.newland.me.command.security.DeviceIdentify;
import com.newland.me.command.security.GenerateAsymmetricData;
import com.newland.me.command.security.GetDeviceInfo;
import com.newland.me.command.security.GetDeviceInfoByAudio;
import com.newland.me.command.security.GetSecurityRandom;
import com.newland.me.command.security.KeySoundSwitch;
import com.newland.me.command.security.SetCsn;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.K21SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.BaseMESeriesDevice;

public class K21SecurityModuleImpl extends AbstractModule implements K21SecurityModule {

    public K21SecurityModuleImpl(BaseMESeriesDevice device) {
        super(device);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // No null check: if execute yields null, this throws NullPointerException.
        return this.execute(new GetDeviceInfo()).getDeviceInfo();
    }

    @Override
    public DeviceInfo getDeviceInfoByAudio() {
        // The single 0x00 byte is passed to the command unchanged.
        return this.execute(new GetDeviceInfoByAudio(new byte[]{0x00})).getDeviceInfo();
    }

    @Override
    public byte[] getSecurityRandom() {
        return this.execute(new GetSecurityRandom()).getRandom();
    }

    @Override
    public String deviceIdentify(CertifiedModel certifiedModel, byte[] serverRandom) {
        // The result string is the hex identify data, then "|" and the hex extra data when
        // present. For example, identify {0x12, 0xAB} with extra {0x01} gives "12AB|01", and with
        // no extra data gives "12AB".
        DeviceIdentify.DeviceIdentifyResponse ret = this.execute(new DeviceIdentify(certifiedModel, serverRandom));

        if (null != ret) {
            String info = null;
            if (null != ret.getIdentifyData()) {
                info = ISOUtils.hexString(ret.getIdentifyData());
            }
            if (null != ret.getExtraData()) {
                info = info.concat("|").concat(ISOUtils.hexString(ret.getExtraData()));
            }
            return info;
        }
        return null;
    }

    @Override
    public void serverIdentify(CertifiedModel certifiedModel, byte[] serverRandom) {
        // No command is sent; callers must be ready for this exception.
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateIdentifySecurity(CertifiedModel modelType, byte[] encryptData) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateDeviceInfo(byte[] updateDevPubKey) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateTrackPublicKey(byte[] encryptData) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updatePinPublicKey(byte[] encryptData) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void setCSN(String CSN) {
        // Uses the constant byte 4 together with the CSN string exactly as given.
        super.execute(new SetCsn((byte) 4,CSN));
    }

    @Override
    public AuthenticationResult bidirectionalAuthentication(AuthenticationType authenticationType, AuthDataMode authDataMode, int preventReplayDataLen, int cpsnLen, byte[] mainPriKey, byte[] mainPubKey, byte[] subPubKey) {
        // A missing response becomes a FAILED result with null data instead of an exception.
        BidirectionalAuthentication.BidirectionalAuthenticationResponse resp = this.execute(new BidirectionalAuthentication(authenticationType, authDataMode, preventReplayDataLen, cpsnLen, mainPriKey, mainPubKey, subPubKey));
        if(null != resp) {
            return new AuthenticationResult(resp.getResultCode(), resp.getData());
        }
        return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
    }

    @Override
    public AuthenticationResult generateAsymmetricData(int keyUsage, int keyBits, int exponent) {
        // The constant byte 2 is sent along with the caller's key usage, bit length and exponent.
        // On success the result also carries the extra data.
        GenerateAsymmetricData.GenerateAsymmetricDataResponse resp = this.execute(new GenerateAsymmetricData((byte)2, keyUsage, keyBits, exponent));
        if(null != resp) {
            return new AuthenticationResult(resp.getResultCode(), resp.getData(), resp.getExtraData());
        }
        // The failure result uses the two-argument constructor, so it has no extra data.
        return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SECURITY;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public void turnoffKeySound() {
        // Built through the KeySoundSwitch factory; turnOnKeySound uses its counterpart.
        this.execute(KeySoundSwitch.turnOff());
    }

    @Override
    public void turnOnKeySound() {
        this.execute(KeySoundSwitch.turnOn());
    }

    @Override
    public void confirmForIM81() {
        // Sends the confirmation command and ignores any response.
        this.execute(new ConfirmIm81());
    }
}
