/*
 * Recovers framed bytes from one block of PCM samples carrying a Manchester-style two-width pulse
 * signal. decode() tries mode 0, where a half-wave ends at the zero crossing, and falls back to
 * mode 1, where it ends once the signal passes a quarter of the current peak on the opposite side.
 * Each attempt runs findPreamble to lock onto a run of equal-width strong half-waves, derives
 * width tolerances with computeTiming, and turns the following half-wave widths into bits.
 * parseFrame then packs those bits into 9-bit bytes and checks parity, header, length, trailer and
 * CRC before adding the frame to a DecodeResult. Up to three attempts are made per mode, moving
 * along the block.
 */
package com.newland.mobjack_me11.inner;

import android.os.Build;

final class ManchesterDecoder {
	/**
	 * Amplitude limits a peak must pass to count as signal. The static block widens them to ±10000
	 * for one model prefix.
	 */
	static short upperThreshold = 2000;
	static short lowerThreshold = -2000;
	
	/**
	 * Allowed preamble half-wave widths in samples: 3–7 for phase 0 and 14–22 for phase 1,
	 * selected by index.
	 */
	private static final int[][] waveRanges = {{3, 7}, {14, 22}};
	static String deviceModel = null;
	static boolean debug = false;
	
	static {
		String model = Build.MODEL;
		if (model != null) {
			if (model.startsWith("GT-S5830")) {
				upperThreshold = 10000;
				lowerThreshold  = -10000;
			}
			else if (model.startsWith("MI-ONE")) {
				upperThreshold = 2000;
				lowerThreshold  = -2000;
			}
		}
	}
	
	/**
	 * The mode 0 result is kept only if it succeeded; otherwise the mode 1 result is returned
	 * whatever its status.
	 */
	public static DecodeResult decode(short[] data, int length) {
		DecodeResult result = tryDecode(data, length, 0);
		if (result != null && result.getStatus() == 0) {
			return result;
		}
		return tryDecode(data, length, 1);
	}
	
	private static DecodeResult tryDecode(short[] data, int length, int mode) {
		int startAt = 0;
		int phase = 0;
		DecodeResult result = new DecodeResult(phase);
			
		for (int attempt = 0; ; attempt++) {
			TimingInfo timing = null;
			if (debug)
			System.out.printf("Loop=%d, start At %d and end at %d\n", attempt, startAt, length);
			
			// If the phase 0 width range finds no preamble and nothing has decoded yet, the search
			// is retried with the phase 1 range.
			timing = findPreamble(data, startAt, length, mode, phase);
			if (timing == null && result.getStatus() != 0 && phase == 0) {
				timing = findPreamble(data, startAt, length, mode, 1);
			}
			
			if (timing == null) {
				return result;
			}
			
			phase = timing.phase;
			startAt = timing.startAt;
			final int cycle = timing.cycle;
			final int half = timing.half;
			final int minHalf = timing.minHalf;
			final int maxHalf = timing.maxHalf;
			final int minCycle = timing.minCycle;
			final int maxCycle = timing.maxCycle;
			
			if (debug)
			System.out.printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n", startAt, cycle, minCycle, maxCycle, half, minHalf, maxHalf);
			int bitIndex = 0;
			// A run stops once 3200 bits have been collected.
			byte[] bitData = new byte[3200];
			
			// Bit state machine. In state 1, a half-width pulse emits its polarity (negative gives
			// 0, positive gives 1) and moves to state 2. In state 2, a half-width pulse emits
			// nothing and returns to state 1, while a cycle-width pulse emits its polarity and
			// stays in state 2.
			int status = 1;
			int halfCount = 0;
			short value = data[startAt];
			boolean first = true;
			
			int idx;
			for (idx = startAt; idx < length; idx++) {
				// value holds the peak of the current half-wave; a zero start waits for the first
				// nonzero sample.
				if (value == 0) {
					if (data[idx] != 0) {
						value = data[idx];
						halfCount++;
					}
					
					continue;
				}
				
				if (value > 0) {
					// The half-wave continues while samples stay past the mode's threshold, and
					// the peak is updated on the way. In mode 1 a peak of 8000 ends the half-wave
					// once a sample falls to -2000 or lower.
					if (data[idx] > scaleThreshold(value, mode)) {
						if (value < data[idx]) value = data[idx];
						halfCount++;
						continue;
					}
					
					// Any edge whose width falls outside minHalf..maxCycle, or, after the first
					// edge, whose peak is below the amplitude limit, ends the run.
					if (halfCount < minHalf || halfCount  > maxCycle || (value < upperThreshold && !first)) {
						if (debug)
						System.out.printf("无效下降边沿, index=%d, waveWidth=%d\n", idx, halfCount);
						
						break;
					}
					first = false;
				} else {
					if (data[idx] < scaleThreshold(value, mode)) {
						if (value > data[idx]) value = data[idx];
						halfCount++;
						continue;
					}
					
					if (halfCount < minHalf || halfCount  > maxCycle || (value > lowerThreshold && !first)) {
						if (debug)
						System.out.printf("无效上升边沿, index=%d, waveWidth=%d\n", idx, halfCount);
						
						break;
					}
					first = false;
				}
				if (debug)
				System.out.printf("status=%d, waveWidth=%d, index=%d\n", status, halfCount, idx);
				
				if (status == 1) {
					if (halfCount < minHalf || halfCount > maxHalf + 1) {
						if (debug)
						System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n", idx, halfCount);
						break;
					}
					
					/*标记一个有效半波*/
					if (value < 0) {
						bitData[bitIndex++] = 0;
					} else {
						bitData[bitIndex++] = 1;
					}
					
					if (bitIndex < bitData.length)
					{
						status = 2;
						halfCount = 1;
						value = data[idx];
						
					} else {
						if (debug)
						System.out.printf("Buffer Overflow\n");
						break;
					}
				} else if (status == 2) {
					// Classifies the width by whichever nominal width is nearer; with half=5 and
					// cycle=10, a width of 6 is a half pulse and 8 is a full one.
					boolean isWaveHalf = (Math.abs(halfCount - half)) < Math.abs(halfCount - cycle);
					
					if (halfCount < minHalf || halfCount > maxCycle + 2) {
						if (debug)
						System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n", idx, halfCount);
						break;
					}
					
					if (isWaveHalf) {
						/*遇到时钟沿，开始
						 * */
						status = 1;
						halfCount = 1;
						value = data[idx];
						continue;
					}
					
					if (value < 0) {
						bitData[bitIndex++] = 0;
					} else {
						bitData[bitIndex++] = 1;
					}
					
					if (bitIndex < bitData.length) {
						status = 2;
						halfCount = 1;
						value = data[idx];
					} else {
						if (debug)
						System.out.printf("Buffer Overflow\n");
						break;
					}
				} else {
					/*不应该从这里退出:status 的值只有1/2
					 * */
					halfCount = 1;
					value = data[idx];
					continue;
				}
			}
			// The next attempt resumes from where this run stopped, plus the 100 samples added
			// below.
			startAt = idx;

			if (debug)
			{
				System.out.printf("end at %d\n", startAt);
				for (int i = 0; i < bitIndex; i++) {
					System.out.printf("%d", bitData[i]);
				}
				System.out.println();
			}
			
			// Bits are parsed even when the run ended early; parseFrame's checks decide whether a
			// frame is accepted.
			parseFrame(result, bitData, bitIndex, timing.phase);
			
			if (debug)
			System.out.printf("ProcessManchesterResult %s\n", result.getStatus() == 0 ? "Success" : "Error");
			
			// Stops after the third attempt, or if the 100-sample advance overflows or leaves less
			// than 1000 samples to search. The advance happens inside this condition.
			if (attempt >= 2 || (startAt += 100) <= 0 || startAt >= length - 1000) {
				return result;
			}
		}
	}
	
	/**
	 * In mode 1 the threshold is minus a quarter of the peak, so 8000 gives -2000 and -8000 gives
	 * 2000; mode 0 uses 0.
	 */
	private static int scaleThreshold(short max, int mode)
	{
		switch(mode) {
		case 1: return -max / 4;
		default: return 0;
		}
	}
	
	/**
	 * Each byte is 8 data bits, MSB first, followed by a parity bit that should equal the count of
	 * ones mod 2; byteCount for 95 bits is (95-5)/9 = 10. If byte 0 reads 0x5A with a mismatched
	 * parity bit, the stream is taken as inverted. From then on every byte and expected parity is
	 * flipped, so that byte becomes 0xA5. Failures set the status codes -4 (too short or bad
	 * header), -5 (length or trailer) and -3 (parity or CRC).
	 */
	private static void parseFrame(final DecodeResult result, byte[] bitData, int bitCount, int phase) {
		/*
		 * 每个字节占 9 位：8 位数据加 1 位奇偶校验
		 */
		int byteCount = (bitCount - 5) / 9;
		int lengthHigh = 0;
		int packetLength = 0;
		int packetIndex = 0;
		int bitMask = 0x80;
		int ones = 0;
		int invert = 0x00;
		int errorCount = 0;
		byte[] packet = new byte[byteCount];
		
		if (bitCount <= 32) {
			result.setStatus(ErrorCode.audioRecordError.code);
			return;
		}
		
		for (int i = 0; i < bitCount; i++) {
			if (packetIndex >= packet.length) {
				break;
			}
			
			if (bitMask == 0) {
				if (packetIndex == 0 && packet[0] == 0x5A) {
					if (bitData[i] != ones % 2)
						invert = 0x01;
				}
				
				int check = ones % 2;
				if (invert != 0) {
					check ^= 0x01;
					packet[packetIndex] = (byte) (packet[packetIndex] ^ 0xFF);
				}
				
				if (bitData[i] != check)
					errorCount++;

				// The payload length is read only when the first three bytes had no parity error:
				// the low nibble of byte 1, then byte 2. 0x01 and 0x20 give 288.
				if (packetIndex == 2) {
					if (errorCount == 0) {
						lengthHigh = packet[1] & 0xF;
						packetLength = (lengthHigh << 8) | (packet[2] & 0xFF);
					}
				}

				bitMask = 0x80;
				packetIndex++;
				ones = 0;
			} else {
				if (bitData[i] == 1) {
					packet[packetIndex] |= bitMask;
					ones++;
				}
				bitMask = bitMask >> 1;
			}
		}// End Parse
		
		if (debug)  {
		    for (int i = 0; i < packet.length; i++) {
				System.out.printf("%02X", packet[i]);
			}
			System.out.println();
			System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
		}
		
		if (packet.length < 3) {
			result.setStatus(ErrorCode.audioRecordError.code);
			return;
		}
		
		if (packet[0] != (byte) 0xA5) {
			result.setStatus(ErrorCode.audioRecordError.code);
			return;
		}
		
		// Frame layout: header, two length bytes, packetLength payload bytes, CRC, and trailer
		// 0x5A, for packetLength+5 bytes in all.
		if ( packet.length - 5 < packetLength ) {
			result.setStatus(ErrorCode.queueOverflow.code);
			System.out.println("1");
			return;
		}
		
		if (packet[packetLength + 4] != (byte) 0x5A) {
			result.setStatus(ErrorCode.queueOverflow.code);
			System.out.println("2");
			return;
		}
		
		if (errorCount > 0) {
			result.setStatus(ErrorCode.audioRecordInitError.code);
			return;
		}
		
		// The CRC8 result is compared as an int against the signed byte just before the trailer.
		int crc8 = Crc8.crc8(packet, 1, (packetLength + 3));
		if (crc8 != packet[packetLength + 3]) {
    		result.setStatus(ErrorCode.audioRecordInitError.code);
    		return;
		}

		// Only the first accepted frame sets the result's phase.
		if (result.getFrameCount() == 0) {
			result.phase = phase;
		}
		
		result.addFrame(packet);
	}
	
	/**
	 * Starts at the first sample beyond either amplitude limit and measures consecutive
	 * half-waves. A half-wave counts if its width lies in waveRanges[phase] and its peak passes
	 * the limit and beats half the previous same-sign peak. The preamble ends at a wider half-wave
	 * that follows at least 20 good ones and still has a strong peak. Any other break resumes
	 * scanning at the next sample; null means none found.
	 */
	private static TimingInfo findPreamble(short[] data, int start, int end, int mode, int phase) {
		int maxPeak = 0;
		int minPeak = 0;
		int waveSum = 0;
		int startAt = start;
		int halfCount = 0;
		
		for (int idx = start; idx < end; idx++) {
			if (data[idx] > upperThreshold || data[idx] < lowerThreshold) {
				startAt = idx;
				maxPeak = 0;
				minPeak = 0;
				waveSum = 0;
				halfCount = 0;
				short value = data[idx];
				int waveCount = 0;
				
				for(; idx < end; idx++) {
					if (value == 0) {
						if (data[idx] != 0) {
							value = data[idx];
							halfCount++;
						}
						
						continue;
					}
					
					if (value > 0) {
						if (data[idx] > scaleThreshold(value, mode)) {
							if (value < data[idx]) value = data[idx];
							halfCount++;
							continue;
						}
						
						if (debug)
						System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", halfCount, waveCount, idx, value);
						
						if (halfCount >= waveRanges[phase][0] && halfCount <= waveRanges[phase][1] &&
								value > upperThreshold && value > maxPeak) {
							if (++waveCount > 8000) {
								if (debug)
								System.out.println("Too Long Pre cycles!");
								break;
							}
							
							waveSum += halfCount;
							// Stores half of this peak, so the next positive peak must exceed 50%
							// of it to count.
							maxPeak = value / 2;
							halfCount = 1;
							value = data[idx];
							continue;
						}
						
						if (halfCount <= waveRanges[phase][1] || waveCount < 20 || value <= upperThreshold) {
							if (debug)
							System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", idx, halfCount, value);
							break;
						}
						
						/*关键正样本边沿的调整*/
						final int dataStartAt = idx - (halfCount >> 1);
						if (debug)
						System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, waveCount);
						
						return computeTiming(dataStartAt, waveSum, waveCount, phase);
					} else {
						if (data[idx] < scaleThreshold(value, mode)) {
							if (value > data[idx]) value = data[idx];
							halfCount++;
							continue;
						}
						
						if (debug)
						System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", halfCount, waveCount, idx, value);
						if (halfCount >= waveRanges[phase][0] && halfCount <= waveRanges[phase][1] &&
								value < lowerThreshold && value < minPeak) {
							if (++waveCount > 8000) {
								if (debug)
								System.out.println("Too Long Pre cycles!");
								break;
							}
							waveSum += halfCount;
							minPeak = value / 2;
							halfCount = 1;
							value = data[idx];
							continue;
						}
						
						if (halfCount <= waveRanges[phase][1] || waveCount < 20 || value >= lowerThreshold) {
							if (debug)
							System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", idx, halfCount, value);
							break;
						}
						
						/*关键负样本边沿的调整*/
						final int dataStartAt = idx - (halfCount >> 1);
						if (debug)
						System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, waveCount);
						return computeTiming(dataStartAt, waveSum, waveCount, phase);
					}				
				}	/*end of for(idx < end)*/
			} /*end if*/
		} /*end for*/
		
		return null;
	}
	
	/**
	 * Works from the average preamble half-wave width. With waveSum=100 and waveCount=20 (average
	 * 5): half=5, cycle=10, minHalf=floor(3.5)=3, maxHalf=7, minCycle=ceil(7.5)=8, maxCycle=13.
	 */
	private static TimingInfo computeTiming(int startAt, int waveSum, int waveCount, int phase) {
		TimingInfo info = new TimingInfo();
		info.phase = phase;
		info.startAt = startAt;
		info.cycle = (int)(Math.round(waveSum * 2.0 / waveCount));
		info.half = (int)(Math.round(waveSum * 1.0/waveCount));
		info.minCycle = (int) Math.ceil(waveSum * 2 * 3.0/4 / waveCount);
		info.maxCycle = (int) Math.ceil(waveSum * 2 * 1.3 / waveCount);
		info.minHalf = (int) Math.floor(waveSum * 0.7 / waveCount);
		info.maxHalf = (int) Math.floor(waveSum * 1.4 / waveCount);
		
		if (debug)
		System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", info.cycle, info.minCycle, info.maxCycle, info.minHalf, info.maxHalf);
		
		return info;
	}
}
