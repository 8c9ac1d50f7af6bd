package com.newland.me.command.swiper;

import com.newland.me.command.serializer.KeyManageTypeSerializer;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 读刷卡结果，磁道数据按给定的工作密钥与MSD算法加密后返回。外部工作密钥只在使用时放在最后发送。
 */
@CommandDefinition(code = {(byte) 0x1B, (byte) 0x01}, response = ReadEncryptResultCommand.Response.class)
public class ReadEncryptResultCommand extends AbstractCommand<ReadEncryptResultCommand.Response> {
	@CommandField(description = "磁道读取参数", index = 0, maxLength = 1, fixedLength = 1, codec = ReadModelsCodec.class)
	private SwiperReadModel[] readModels;

	@CommandField(description = "工作密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;

	@CommandField(description = "密钥管理方式", index = 2, maxLength = 1, fixedLength = 1, codec = KeyManageTypeSerializer.class)
	private KeyManageType keyManageType;

	@CommandField(description = "MSD算法号", index = 3, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int algorithmNo;

	@CommandField(description = "算法选项", index = 4, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int option;

	@CommandField(description = "外部工作密钥", index = 5, maxLength = 64, codec = BytesCodec.class)
	private byte[] outWorkingKey;

	/**
	 * @param readModels 要读的磁道
	 * @param workingKey 加密磁道数据的工作密钥
	 * @param algorithm MSD算法
	 */
	public ReadEncryptResultCommand(SwiperReadModel[] readModels, WorkingKey workingKey, MSDAlgorithm algorithm) {
		this.readModels = readModels;
		this.keyIndex = workingKey.getIndex();
		this.outWorkingKey = workingKey.isUsingOutWK() ? workingKey.getWk() : null;
		this.keyManageType = algorithm.getKeyManageType();
		this.algorithmNo = algorithm.getAlgorithmNo();
		this.option = algorithm.getOption();
	}

	/**
	 * 刷卡结果应答；刷卡失败时只有应答码与结果类型。磁道之后是终端从二磁道取出的主账号、账户标识、有效期和服务代码
	 */
	@ResponseDefinition
	public static class Response extends AbstractResponse {
		@CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
		private String answerCode;

		@CommandField(description = "刷卡结果", index = 1, maxLength = 1, fixedLength = 1, codec = ResultTypeCodec.class)
		private SwipResultType resultType;

		@CommandField(description = "读到的磁道", index = 2, maxLength = 1, fixedLength = 1, codec = ReadModelsCodec.class)
		private SwiperReadModel[] readModels;

		@CommandField(description = "一磁道数据", index = 3, maxLength = 256, codec = BytesCodec.class)
		private byte[] firstTrackData;

		@CommandField(description = "二磁道数据", index = 4, maxLength = 256, codec = BytesCodec.class)
		private byte[] secondTrackData;

		@CommandField(description = "三磁道数据", index = 5, maxLength = 256, codec = BytesCodec.class)
		private byte[] thirdTrackData;

		@CommandField(description = "KSN", index = 6, maxLength = 20, codec = BytesCodec.class)
		private byte[] ksn;

		@CommandField(description = "主账号", index = 7, maxLength = 19, codec = StringCodec.class)
		private String acctNo;

		@CommandField(description = "账户标识", index = 8, maxLength = 64, codec = StringCodec.class)
		private String acctHashId;

		@CommandField(description = "有效期YYMM", index = 9, maxLength = 4, fixedLength = 4, codec = StringCodec.class)
		private String validDate;

		@CommandField(description = "服务代码", index = 10, maxLength = 3, fixedLength = 3, codec = StringCodec.class)
		private String serviceCode;

		/** 应答的刷卡结果；没有应答（取消）为刷卡失败 */
		public static SwipResult toSwipResult(Response response) {
			if (response == null || response.resultType != SwipResultType.SUCCESS) {
				return new SwipResult(response == null ? SwipResultType.SWIP_FAILED : response.resultType);
			}
			return new SwipResult(response.readModels, response.firstTrackData, response.secondTrackData,
					response.thirdTrackData, response.ksn, null, new Account(response.acctNo, response.acctHashId),
					response.validDate, response.serviceCode, null);
		}

		public SwipResultType getResultType() {
			return resultType;
		}

		public SwiperReadModel[] getReadModels() {
			return readModels;
		}

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}

	/**
	 * 磁道集合，1字节位图：一磁道0x01，二磁道0x02，三磁道0x04
	 */
	public static class ReadModelsCodec implements FieldCodec {
		private static final SwiperReadModel[] MODELS = {SwiperReadModel.READ_FIRST_TRACK,
				SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK};

		public byte[] encode(Object value) {
			int bits = 0;
			for (SwiperReadModel model : (SwiperReadModel[]) value) {
				for (int i = 0; i < MODELS.length; i++) {
					if (MODELS[i] == model) {
						bits |= 1 << i;
					}
				}
			}
			return new byte[] {(byte) bits};
		}

		public Object decode(byte[] data, int start, int length) {
			List<SwiperReadModel> models = new ArrayList<SwiperReadModel>();
			for (int i = 0; i < MODELS.length; i++) {
				if ((data[start] & (1 << i)) != 0) {
					models.add(MODELS[i]);
				}
			}
			return models.toArray(new SwiperReadModel[models.size()]);
		}
	}

	/**
	 * 刷卡结果，1字节：0x00成功，其他为刷卡失败
	 */
	public static class ResultTypeCodec implements FieldCodec {
		public byte[] encode(Object value) {
			return new byte[] {value == SwipResultType.SUCCESS ? (byte) 0x00 : (byte) 0x01};
		}

		public Object decode(byte[] data, int start, int length) {
			return data[start] == 0x00 ? SwipResultType.SUCCESS : SwipResultType.SWIP_FAILED;
		}
	}
}
