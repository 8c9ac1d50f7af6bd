package com.newland.mtypex.command;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按注解编解码的指令。指令类带 {@link CommandEntity} 或 {@link CommandDefinition}，字段带
 * {@link InstructionField} 或 {@link CommandField}：字段按index顺序经其codec编码，定长字段正好占
 * fixedLength字节（数值右对齐），变长字段前置2字节BCD长度，值为null的字段不发送。应答按同样规则解码，
 * 数据不足时其后的字段保持为空。
 *
 * @param <R> 应答类型
 */
public abstract class AbstractCommand<R extends CommandResponse> implements DeviceCommand<R> {

	public byte[] getCode() {
		CommandEntity entity = getClass().getAnnotation(CommandEntity.class);
		return entity != null ? entity.code() : getClass().getAnnotation(CommandDefinition.class).code();
	}

	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Slot slot : slots(getClass())) {
				Object value = slot.field.get(this);
				if (value == null) {
					continue;
				}
				byte[] bytes = slot.codec().encode(value);
				if (slot.fixedLength > 0) {
					byte[] fixed = new byte[slot.fixedLength];
					int n = Math.min(bytes.length, fixed.length);
					System.arraycopy(bytes, bytes.length - n, fixed, fixed.length - n, n);
					bytes = fixed;
				} else {
					if (bytes.length > slot.maxLength) {
						throw new IllegalArgumentException(slot.field.getName() + " longer than " + slot.maxLength);
					}
					out.write(ISOUtils.intToBCD(bytes.length, 4, true));
				}
				out.write(bytes);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceRTException(-100, "failed to encode " + getClass().getSimpleName(), e);
		}
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public R decode(byte[] payload) {
		CommandEntity entity = getClass().getAnnotation(CommandEntity.class);
		Class<? extends CommandResponse> type = entity != null ? entity.responseClass()
				: getClass().getAnnotation(CommandDefinition.class).response();
		try {
			Constructor<? extends CommandResponse> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			CommandResponse response = constructor.newInstance();
			int pos = 0;
			for (Slot slot : slots(type)) {
				if (pos >= payload.length) {
					break;
				}
				int length = slot.fixedLength;
				if (length <= 0) {
					length = Integer.parseInt(ISOUtils.hexString(new byte[] {payload[pos], payload[pos + 1]}));
					pos += 2;
				}
				slot.field.set(response, slot.codec().decode(payload, pos, length));
				pos += length;
			}
			return (R) response;
		} catch (Exception e) {
			throw new DeviceRTException(-100, "failed to decode " + type.getSimpleName(), e);
		}
	}

	private static List<Slot> slots(Class<?> type) {
		List<Slot> slots = new ArrayList<Slot>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InstructionField instruction = field.getAnnotation(InstructionField.class);
				CommandField command = field.getAnnotation(CommandField.class);
				if (instruction != null) {
					slots.add(new Slot(field, instruction.index(), instruction.maxLength(),
							instruction.fixedLength(), instruction.codec()));
				} else if (command != null) {
					slots.add(new Slot(field, command.index(), command.maxLength(), command.fixedLength(),
							command.codec()));
				}
			}
		}
		Collections.sort(slots, new Comparator<Slot>() {
			public int compare(Slot a, Slot b) {
				return a.index - b.index;
			}
		});
		return slots;
	}

	private static final class Slot {
		final Field field;
		final int index;
		final int maxLength;
		final int fixedLength;
		final Class<? extends FieldCodec> codec;

		Slot(Field field, int index, int maxLength, int fixedLength, Class<? extends FieldCodec> codec) {
			this.field = field;
			this.index = index;
			this.maxLength = maxLength;
			this.fixedLength = fixedLength;
			this.codec = codec;
			field.setAccessible(true);
		}

		FieldCodec codec() throws Exception {
			Constructor<? extends FieldCodec> constructor = codec.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
	}
}
