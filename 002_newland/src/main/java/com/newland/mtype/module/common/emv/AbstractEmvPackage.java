package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * EMV数据包：带 {@link EmvTagDefined} 的字段按 {@link EmvTagRef} 打包为TLV，收到的TLV解到字段并保留原文，
 * 任意标签可用 {@link #getExternal(int)} 取值。
 */
public abstract class AbstractEmvPackage {
	private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();
	/** 未登记的标签按二进制变长处理 */
	private static final EmvTagRef DEFAULT_REF = new EmvTagRef(0, EmvTagRef.Format.BINARY, 0);

	/** 收到的TLV原文，多次解包依次追加，同一标签以后收到的为准 */
	private byte[] received = new byte[0];

	/**
	 * 打包：先是各非空标签字段，再是收到的TLV原文
	 */
	public byte[] pack() {
		TLVPackage tlv = new TLVPackage();
		try {
			for (Field field : tagFields(getClass())) {
				Object value = field.get(this);
				if (value != null) {
					int tag = field.getAnnotation(EmvTagDefined.class).tag();
					tlv.append(tag, ref(tag).encode(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] fields = tlv.pack();
		out.write(fields, 0, fields.length);
		out.write(received, 0, received.length);
		return out.toByteArray();
	}

	/**
	 * 解包：TLV中有的标签写入对应字段，原文追加保留
	 */
	public void unpack(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		TLVPackage tlv = TLVPackage.unpack(data);
		try {
			for (Field field : tagFields(getClass())) {
				int tag = field.getAnnotation(EmvTagDefined.class).tag();
				if (tlv.hasTag(tag)) {
					field.set(this, ref(tag).decode(tlv.getValue(tag), field.getType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		byte[] all = new byte[received.length + data.length];
		System.arraycopy(received, 0, all, 0, received.length);
		System.arraycopy(data, 0, all, received.length, data.length);
		received = all;
	}

	/**
	 * 取任一标签的值（收到的或字段设置的），没有时为null
	 */
	public byte[] getExternal(int tag) {
		return TLVPackage.unpack(pack()).getValue(tag);
	}

	/**
	 * 本数据包的标签集合
	 */
	public Set<Integer> getRelativeTags() {
		return getRelativeTags(getClass());
	}

	/**
	 * 某类数据包的标签集合，每次返回新的可修改集合
	 */
	public static Set<Integer> getRelativeTags(Class<? extends AbstractEmvPackage> type) {
		Set<Integer> tags = new HashSet<Integer>();
		for (Field field : tagFields(type)) {
			tags.add(field.getAnnotation(EmvTagDefined.class).tag());
		}
		return tags;
	}

	/**
	 * 以无参构造创建数据包并解入TLV
	 */
	public static <T extends AbstractEmvPackage> T fromTlv(Class<T> type, byte[] data) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T pkg = constructor.newInstance();
			pkg.unpack(data);
			return pkg;
		} catch (Exception e) {
			throw new IllegalArgumentException("can not create " + type.getSimpleName(), e);
		}
	}

	private static EmvTagRef ref(int tag) {
		EmvTagRef ref = PACKAGER.getSupportTagMapping().get(tag);
		return ref == null ? DEFAULT_REF : ref;
	}

	private static List<Field> tagFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != AbstractEmvPackage.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(EmvTagDefined.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
