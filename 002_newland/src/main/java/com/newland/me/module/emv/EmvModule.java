package com.newland.me.module.emv;

import android.content.Context;

import com.newland.me.command.emv.CAPublicKeyCommand;
import com.newland.me.command.emv.FetchLastTradeInfoCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.AbstractDevice;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * EMV模块（标准模块COMMON_EMV）：{@link EmvModuleImpl} 的指令，加上控制器和各步的公开入口
 */
public class EmvModule extends EmvModuleImpl {

    public EmvModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_EMV;
    }

    @Override
    protected EmvTransController createController(EmvControllerListener listener) {
        return new EmvTransControllerImpl(getOwner(), listener, EmvPlugin.forAccountInfo());
    }

    @Override
    public void initEmvModule(Context context, InputStream is) {
    }

    /**
     * 清除全部CA公钥
     */
    @Override
    public boolean clearAllCAPublicKey() {
        return clearAllCAPublicKey(null);
    }

    @Override
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        return clearAllCAPublicKey(rid);
    }

    @Override
    public List<CAPublicKey> fetchAllCAPublicKey() {
        return ((CAPublicKeyCommand.Response) execute(CAPublicKeyCommand.fetchAll())).getCAPublicKeys();
    }

    @Override
    public byte[] fetchLastTradeInfo(EmvDataType dataType) {
        return execute(new FetchLastTradeInfoCommand(dataType)).getData();
    }

    @Override
    public List<PbocTransLog> fetchPbocLog() {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey workingKey, MSDAlgorithm algorithm) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public void setWorkingMode(EmvWorkingMode workingMode) {
        this.emvWorkingMode = workingMode;
    }

    @Override
    public byte[] getEmvData(int tag) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public boolean setEmvData(int tag, byte[] value) {
        throw new UnsupportedOperationException("not support this method!");
    }

    /**
     * 执行流程的一步
     */
    public EmvTransInfo startTransfer(EmvTransContext context, EmvTransInfo transInfo) {
        return runTrans(context, transInfo);
    }

    /**
     * 二次授权
     */
    public EmvTransInfo secondIssuance(EmvTransContext context, SecondIssuanceRequest request, EmvTransInfo transInfo) {
        return runSecondIssuance(request, transInfo);
    }

    /**
     * 结束流程
     */
    public void notifyTransResult(EmvTransContext context, boolean approved) {
        setEmvEnabled(approved);
    }

    /**
     * 读取当前交易的数据
     *
     * @param type {@link EmvTransInfo} 或 {@link EmvCardInfo}
     * @param context 当前交易上下文，可为null（读取不依赖它）
     * @param tags 另需的标签
     */
    public <T extends AbstractEmvPackage> T getInfo(Class<T> type, EmvTransContext context, Set<Integer> tags) {
        if (type == EmvCardInfo.class) {
            return type.cast(fetchCardInfo(tags));
        }
        return type.cast(queryTransInfo(tags));
    }
}
