package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * EMV模块标准接口：AID与CA公钥管理、终端参数、交易控制器、账户信息和PBOC日志
 */
public interface EmvModule extends Module {

	void initEmvModule(Context context);

	void initEmvModule(Context context, InputStream is);

	/** 标签定义，未登记时为null */
	EmvTagRef getSystemSupportTagRef(int tag);

	void setOnlinePinConfig(OnlinePinConfig config);

	void setPBOCEncryConfig(PBOCEncryConfig config);

	void setWorkingMode(EmvWorkingMode workingMode);

	void setMuitiAppSelectFlag(byte flag);

	byte getMuitiAppSelectFlag();

	void setCustomParams(byte[] customParams);

	byte[] getCustomParams();

	/** 按卡片数据启动一次流程，读取账户信息 */
	EmvCardInfo getAccountInfo(Set<Integer> tags);

	EmvTransController getEmvTransController(EmvControllerListener listener);

	boolean clearCAPublicKeyByRid(byte[] rid);

	boolean clearAllCAPublicKey();

	/** 清除某RID的CA公钥，同 {@link #clearCAPublicKeyByRid(byte[])} */
	default boolean clearAllCAPublicKey(byte[] rid) {
		return clearCAPublicKeyByRid(rid);
	}

	boolean deleteCAPublicKey(byte[] rid, int index);

	boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);

	boolean addCAPublicKeyWithDataSource(byte[] data);

	CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index);

	List<CAPublicKey> fetchAllCAPublicKey();

	boolean clearAllAID();

	boolean addAID(AIDConfig aid);

	boolean addAIDWithDataSource(byte[] data);

	boolean deleteAID(byte[] aid);

	AIDConfig fetchSpecifiedAID(byte[] aid);

	List<AIDConfig> fetchAllAID();

	boolean setTrmnlParams(TerminalConfig config);

	byte[] fetchLastTradeInfo(EmvDataType dataType);

	List<PbocTransLog> fetchPbocLog();

	SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey workingKey, MSDAlgorithm algorithm);

	byte[] getEmvData(int tag);

	boolean setEmvData(int tag, byte[] value);
}
