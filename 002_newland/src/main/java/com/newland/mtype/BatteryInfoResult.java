package com.newland.mtype;

/**
 * 电池信息
 */
public class BatteryInfoResult {
	private final int chargeState;
	private final int level;
	private final int voltage;

	public BatteryInfoResult(int chargeState, int level, int voltage) {
		this.chargeState = chargeState;
		this.level = level;
		this.voltage = voltage;
	}

	public int getChargeState() {
		return chargeState;
	}

	public int getLevel() {
		return level;
	}

	public int getVoltage() {
		return voltage;
	}
}
