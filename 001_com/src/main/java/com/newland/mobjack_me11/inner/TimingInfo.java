/*
 * Preamble-derived timing: data start index, nominal and allowed widths in samples, and phase.
 */
package com.newland.mobjack_me11.inner;

class TimingInfo {
	int startAt;
	int cycle;
	int half;
	int minHalf, maxHalf;
	int minCycle, maxCycle;
	int phase = 0;
}
