/*
 * General security module that forwards requests for device info, random numbers, device
 * identification, CSN setting, bidirectional authentication and key-pair generation to the device,
 * one command per call. It has the same command set as the K21 variant minus the key-sound and
 * IM81 commands. deviceIdentify returns only the hex identify data, never any extra data.
 * serverIdentify and the four update methods send nothing and always throw
 * UnsupportedOperationException. Null responses are handled per method: some methods throw
 * NullPointerException, deviceIdentify returns null, and the authentication methods return a
 * FAILED result.
 */
package com.newland.me.security;

import com.newland.me.command.security.BidirectionalAuthentication;
import com.newland.me.command.security.DeviceIdentify;
import com.newland.me.command.security.GenerateAsymmetricData;
import com.newland.me.command.security.GetDeviceInfo;
import com.newland.me.command.security.GetDeviceInfoByAudio;
import com.newland.me.command.security.GetSecurityRandom;
import com.newland.me.command.security.SetCsn;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.BaseMESeriesDevice;

public class SecurityModuleImpl extends AbstractModule implements
        SecurityModule {

    public SecurityModuleImpl(BaseMESeriesDevice device) {
        super(device);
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
    public DeviceInfo getDeviceInfo() {
        // No null check, so an empty response surfaces as NullPointerException; getSecurityRandom
        // behaves the same.
        return this.execute(new GetDeviceInfo()).getDeviceInfo();
    }

    @Override
    public byte[] getSecurityRandom() {
        return this.execute(new GetSecurityRandom()).getRandom();
    }

    @Override
    public String deviceIdentify(CertifiedModel certifiedModel,
            byte[] serverRandom) {
        DeviceIdentify.DeviceIdentifyResponse ret = this.execute(new DeviceIdentify(
                certifiedModel, serverRandom));

        // Returns null both when there is no response and when the response has no identify data.
        // For example, identify bytes {0x0F, 0xA0} become "0FA0".
        if (null != ret && null !=ret.getIdentifyData()) {
            return ISOUtils.hexString(ret.getIdentifyData());
        }
        return null;
    }

    @Override
    public void serverIdentify(CertifiedModel certifiedModel,
            byte[] serverRandom) {
        // Always throws without contacting the device.
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateIdentifySecurity(CertifiedModel modelType,
            byte[] encryptData) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateDeviceInfo(byte[] updateDevPubKey) {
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
        // Sends the constant byte 4 with the CSN string as given.
        super.execute(new SetCsn((byte) 4,CSN));
    }

	@Override
	public DeviceInfo getDeviceInfoByAudio() {
		// Sends a single 0x00 byte with the command and dereferences the response without a null
		// check.
		return this.execute(new GetDeviceInfoByAudio(new byte[]{0x00})).getDeviceInfo();
	}

    @Override
    public AuthenticationResult bidirectionalAuthentication(AuthenticationType authenticationType, AuthDataMode authDataMode, int preventReplayDataLen, int cpsnLen, byte[] mainPriKey, byte[] mainPubKey, byte[] subPubKey) {
        // A null response maps to a FAILED result with null data, so callers check the result code
        // instead of catching an exception.
        BidirectionalAuthentication.BidirectionalAuthenticationResponse resp = this.execute(new BidirectionalAuthentication(authenticationType, authDataMode, preventReplayDataLen, cpsnLen, mainPriKey, mainPubKey, subPubKey));
        if(null != resp) {
            return new AuthenticationResult(resp.getResultCode(), resp.getData());
        }
        return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
    }

    @Override
    public AuthenticationResult generateAsymmetricData(int keyUsage, int keyBits, int exponent) {
        // Sends the constant byte 2 plus the caller's key usage, bits and exponent. Only a real
        // response carries extra data into the result.
        GenerateAsymmetricData.GenerateAsymmetricDataResponse resp = this.execute(new GenerateAsymmetricData((byte)2, keyUsage, keyBits, exponent));
        if(null != resp) {
            return new AuthenticationResult(resp.getResultCode(), resp.getData(), resp.getExtraData());
        }
        return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
    }
}
