package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * QPBOC磁条卡Module标准接口
 *<ul>
 *<li>{@link #startQPBOC(BigDecimal, long, TimeUnit)}   			接口用于磁条启动qPBOC</li>
 *<li>{@link #setPBOCEncryConfig(PBOCEncryConfig)}   			接口用于设置qPBOC使用的密钥</li>
 *<li>{@link #setMuitiAppSelectFlag(byte)}   					接口用于设置是否支持非接磁条卡多应用选择</li>
 *<li>{@link #setOnlinePinConfig(OnlinePinConfig)}   			接口用于设置在线密码</li>
 *<li>{@link #getContactlessAid(int, int, BigDecimal, BigDecimal, long, TimeUnit, boolean)}   			接口用于寻卡并获取卡的EMV应用列表</li>
 *<li>{@link #getMuitiAppSelectFlag()}   			接口用于获取是否支持非接磁条卡多应用选择</li>
 *</ul>
 * 
 */
public interface QPBOCModule extends Module {
	/**
	 *  启动qPBOC
	 *@param  amount   交易金额
	 *@param  timeout  超时时间
	 *@param  timeUnit  {@link TimeUnit}中的单位
	 *@return {@link EmvTransInfo}
	 */
	EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit timeUnit);

	/**
	 *  换卡
	 *@param  cardType  卡类型 0x00 磁条卡 0x01 接触卡 0x02 非接卡 0x03 免密 
	 *@param  transType 交易类型 0x00 标准交易 0x01 预授权 0x05 条件查询 0x06 持卡人认证 0x07 普通退货 0x09 立即入账 
	 *@param  amount   交易金额，BigDecimal类型(最多12⻓?,2⼩?
	 *@param  timeout  4-7s 	
	 *@param  timeUnit  {@link TimeUnit}中的单位
	 *@return 终端换卡EMV事务参数信息,如结果状态码为{@link com.newland.mtypex.emv.EmvTransResultCode
	 * #SWITCH_NO_RESPONSE},表示终端已经自动切换了交易状态 {@link EmvTransInfo}
	 */
	EmvTransInfo startQPBOC(int cardType,int transType,BigDecimal amount, long timeout, TimeUnit timeUnit,boolean isCleanAppList);

	/**
	 *  换卡
	 *@param  cardType  卡类型 0x00 磁条卡 0x01 接触卡 0x02 非接卡 0x03 免密 
	 *@param  transType 交易类型  
	 *@param  ammount   交易金额，BigDecimal类型(最多12⻓?,2⼩?
	 *@param  otThAmount 其他金额，BigDecimal类型(最多12⻓?,2⼩?
	 *@param  timeout  4-7s 	
	 *@param  timeUnit  {@link TimeUnit}中的单位
	 *@return 终端换卡EMV事务参数信息,如结果状态码为{@link com.newland.mtypex.emv.EmvTransResultCode
	 * #SWITCH_NO_RESPONSE},表示终端已经自动切换了交易状态 {@link EmvTransInfo}
	 */
	EmvTransInfo startQPBOC(int cardType,int transType,BigDecimal ammount, BigDecimal otThAmount,long timeout, TimeUnit timeUnit,boolean isCleanAppList);
	
	/**
	 * 启动非接触式读卡设备的快速寻卡
	 * @param  cardType  卡类型 0x00 磁条卡 0x01 接触卡 0x02 非接卡 0x03 免密 
	 *@param  transType 交易类型  
	 *@param  amount   交易金额，BigDecimal类型(最多12⻓?,2⼩?
	 *@param  otherAmount 其他金额，BigDecimal类型(最多12⻓?,2⼩?
	 *@param  timeout  寻卡时候 
	 *@param  timeUnit  {@link TimeUnit}中的单位
	 *@return 非接卡的AID列表
	 */
	EmvTransInfo getContactlessAid(int cardType, int transType, BigDecimal amount, BigDecimal otherAmount,
			long timeout, TimeUnit timeUnit,boolean isCleanAppList);
	
	/**
	 *设置PBOC传输加密时使用的密钥
	 *@param pbocEncryCfg 
	 *@see PBOCEncryConfig
	 */
	void setPBOCEncryConfig(PBOCEncryConfig pbocEncryCfg);
	
	/**
	 *设置联机密码属性
	 *@param onlinePinCfg 
	 *@see OnlinePinConfig
	 */
	void setOnlinePinConfig(OnlinePinConfig onlinePinCfg);

	/**
	 * 设置是否支持非接触式读卡设备卡多应用选择
	 */
	void setMuitiAppSelectFlag(byte selectFlag);
	
	/**
	 * 获取是否支持非接触式读卡设备卡多应用选择
	 */
	byte getMuitiAppSelectFlag();
	
	/**
	 *获取自定义参数。 <br/>仅当设备模块支持自定义扩展时有效，否则返回空
	 *@return 
	 * 自定义参数的byte数组表现形式
	 *@see ProcessData#getTlv()
	 */
	byte[] getCustomParams();
	
	/**
	 *设置自定义参数。 <br/>仅当设备模块支持自定义扩展时有效，否则设置无效果
	 *@param tlv 
	 * 自定义参数的byte数组表现形式
	 *@see ProcessData#getTlv()
	 */
	void setCustomParams(byte[] tlv);
}
