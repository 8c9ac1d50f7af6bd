/*
 * Turns recorded audio samples into frames of bytes by measuring half-waves, the runs of same-sign
 * samples between sign changes whose peaks pass a threshold. decode either hands the samples to
 * ManchesterDecoder or calls decodeWaves. decodeWaves repeatedly asks measureCycle for a preamble
 * and its average cycle; measureCycle uses findStart to pick a clock band from 0 to 3 and
 * buildCycleInfo to turn the summed widths into a TimingInfo. decodeWaves then reads bits from
 * full-cycle widths, and parseFrame rebuilds bytes with parity, checks the markers, length and
 * CRC, and fills a DecodeResult. The peak thresholds are static state, set once from the device
 * model and read by every scan.
 */
package com.newland.mobjack_me11.inner;

import android.os.Build;

/**
 * PulseDecoder class.
 */

final class PulseDecoder {
    /** Threshold Positive value. */
    private static short PeakThreshold_Pos = 2000;

    /** Threshold Negative value. */
    private static short PeakThreshold_Neg = -2000;

    /** Wave Width Range value. */
    private static final int WaveWidthRange[][] = {
            {3, 8}, {9, 13}, {14, 21}, {22, 28} };

    /** Is debug information should be printed. */
    static boolean debug = false;

    static {
        // Runs once when the class loads, so the chosen thresholds apply to every later call; a
        // model matching neither prefix keeps the 2000 and -2000 defaults.
        String model = Build.MODEL;
        if(model != null) {
            if(model.startsWith("GT-S5830")) {
                // With 10000 a half-wave only counts when its peak passes 10000 in magnitude, and
                // that applies in findStart, findEnd, measureCycle and decodeWaves alike.
                PeakThreshold_Pos = 10000;
                PeakThreshold_Neg = -10000;
            }
            else if(model.startsWith("MI-ONE")) {
                // This branch sets the same values as the field initialisers, so these models
                // behave like the default.
                PeakThreshold_Pos = 2000;
                PeakThreshold_Neg = -2000;
            }
        }
    }

    /**
     * Find Start Index of Pulse.
     * @param samples Samples buffer
     * @param start Start index of Samples
     * @param end End index of Samples
     * @return Start info object
     */
    public static PreambleResult findStart(
            short[] samples, int start, int end) {
        // Until a preamble is found the result keeps startIndex -1 and clock -1, which is what
        // callers get back when the range holds none; measureCycle tests startIndex < 0.
        PreambleResult result = new PreambleResult();
        result.startIndex = -1;
        result.clock = -1;
        result.spare = 0;

        int start_index = start;
        int loop_count = 0;
        int waveWidth = 0;
        int state = -1;
        short peak = samples[0];
        int last_waveWidth = 0;
        int last_clock = -1;
        int peakHalfPositive = 0;
        int peakHalfNegative = 0;
        for(int i = start; i < end; i++) {
            // A sample beyond either threshold opens a candidate preamble, and every counter is
            // reset so each candidate is judged on its own.
            if(samples[i] > PeakThreshold_Pos
                    || samples[i] < PeakThreshold_Neg) {
                start_index = i;
                loop_count = 0;
                waveWidth = 0;
                state = -1;
                peak = samples[i];
                last_waveWidth = 0;
                last_clock = -1;
                peakHalfPositive = 0;
                peakHalfNegative = 0;
                // The inner scan shares i with the outer loop: after a break, the outer loop's i++
                // resumes one sample past the point where this candidate failed.
                for( ; i < end; i++) {
                    // peak is 0 only when a half-wave ended on an exactly zero sample; further
                    // zero samples are skipped without being counted until a nonzero sample sets
                    // the sign of the next half-wave.
                    if(peak == 0) {
                        if(samples[i] != 0) {
                            peak = samples[i];
                            waveWidth++;
                        }
                    }
                    else {
                        if(peak > 0) {
                            // Samples of the same sign extend the current half-wave and raise its
                            // peak; the first sample of zero or opposite sign ends it.
                            if(samples[i] > 0) {
                                if(samples[i] > peak) {
                                    peak = samples[i];
                                }
                                waveWidth++;
                            }
                            else if(waveWidth >= 3 && waveWidth <= 28
                                    && peak > PeakThreshold_Pos
                                    && peak > peakHalfPositive) {
                                // An accepted half-wave is 3 to 28 samples wide, passes the
                                // threshold and is more than half as tall as the previous positive
                                // one. Its width picks the same band as WaveWidthRange: a width of
                                // 10 gives state 1 (9 to 13), and 23 gives state 3.
                                if(waveWidth <= 8) {
                                    state = 0;
                                }
                                else if(waveWidth <= 13) {
                                    state = 1;
                                }
                                else if(waveWidth <= 21) {
                                    state = 2;
                                }
                                else {
                                    state = 3;
                                }

                                // loop_count counts consecutive half-waves in the same band whose
                                // widths differ from the previous one by at most 2. Widths 10, 11,
                                // 12 keep counting, while a jump from 10 to 13, or a change of
                                // band, restarts the count at 1.
                                if(-1 == last_clock) {
                                    loop_count = 1;
                                }
                                else if(state == last_clock
                                        && Math.abs(last_waveWidth - waveWidth) <= 2) {
                                    loop_count++;
                                }
                                else {
                                    loop_count = 1;
                                }
                                last_waveWidth = waveWidth;
                                last_clock = state;

                                // Storing half of this peak makes the next positive half-wave fail
                                // if its amplitude falls by half or more; for example, a peak of
                                // 5001 sets the bar at 2500.
                                peakHalfPositive = peak / 2;

                                // The boundary sample belongs to the new half-wave, so its width
                                // starts at 1 and its peak at that sample.
                                peak = samples[i];
                                waveWidth = 1;
                            }
                            else {
                                // A half-wave outside the width or amplitude limits abandons this
                                // candidate, and the outer loop then looks for the next loud
                                // sample.
                                break;
                            }
                        }
                        else { /* peak < 0 */
                            // Mirror of the positive branch with the signs reversed;
                            // peakHalfNegative holds half of the previous negative peak.
                            if(samples[i] < 0) {
                                if(samples[i] < peak) {
                                    peak = samples[i];
                                }
                                waveWidth++;
                            }
                            else if(waveWidth >= 3 && waveWidth <= 28
                                    && peak < PeakThreshold_Neg
                                    && peak < peakHalfNegative) {
                                if(waveWidth <= 8) {
                                    state = 0;
                                }
                                else if(waveWidth <= 13) {
                                    state = 1;
                                }
                                else if(waveWidth <= 21) {
                                    state = 2;
                                }
                                else {
                                    state = 3;
                                }
                                if(-1 == last_clock) {
                                    loop_count = 1;
                                }
                                else if(state == last_clock
                                        && Math.abs(last_waveWidth - waveWidth) <= 2) {
                                    loop_count++;
                                }
                                else {
                                    loop_count = 1;
                                }
                                last_waveWidth = waveWidth;
                                last_clock = state;

                                peakHalfNegative = peak / 2;

                                peak = samples[i];
                                waveWidth = 1;
                            }
                            else {
                                break;
                            }
                        }
                        // The check runs after every sample once peak is nonzero, so the method
                        // returns as soon as the 21st matching half-wave is accepted. clock is the
                        // band of that run, and startIndex is where the candidate began, not where
                        // the run began.
                        if(loop_count > 20) {
                            result.startIndex = start_index;
                            result.clock = state;
                            if(debug) {
                                System.out.println("startIndex = "
                                        + result.startIndex
                                        + " clock = " + result.clock);
                            }
                            return result;
                        }
                    }
                }
            }
        }
        // Reaching the end of the range without 21 matching half-waves returns the -1 defaults.
        return result;
    }

    /**
     * Find End Index of Pulse.
     * @param samples Samples buffer
     * @param start Start index of Samples
     * @param end End index of Samples
     * @return End Index of Pulse
     */
    public static int findEnd(short[] samples, int start, int end) {
        // Walks backwards from end - 1. state counts consecutive half-waves that are 3 to 52
        // samples wide and pass the threshold, and any other half-wave resets it. Unlike
        // findStart, it applies no test against half of the previous peak.
        int state = 0;
        int waveWidth = 0;
        short peak = samples[end - 1];
        // count limits the backward scan to the last 500 samples of the range, or fewer if start
        // is closer.
        int count = 500;
        for(int i = end - 1; i >= start && count > 0; i--, count--) {
            if(peak == 0) {
                if(samples[i] != 0) {
                    peak = samples[i];
                    waveWidth++;
                }
            }
            else {
                if(peak > 0) {
                    if(samples[i] > 0) {
                        if(peak < samples[i]) {
                            peak = samples[i];
                        }
                        waveWidth++;
                    }
                    else {
                        if(waveWidth >= 3 && waveWidth <= 52
                                && peak > PeakThreshold_Pos) {
                            state++;
                        }
                        else {
                            state = 0;
                        }
                        waveWidth = 1;
                        peak = samples[i];
                    }
                }
                else { /* peak < 0 */
                    if(samples[i] < 0) {
                        if(peak > samples[i]) {
                            peak = samples[i];
                        }
                        waveWidth++;
                    }
                    else {
                        if(waveWidth >= 3 && waveWidth <= 52
                                && peak < PeakThreshold_Neg) {
                            state++;
                        }
                        else {
                            state = 0;
                        }
                        waveWidth = 1;
                        peak = samples[i];
                    }
                }
                // Four consecutive qualifying half-waves within the scanned tail make the method
                // return -1; otherwise it returns end unchanged.
                if(state > 3) {
                    return -1;
                }
            }
        }
        return end;
    }

    /**
     * Measure Pulse Width and height of Cycle of Wave.
     * @param samples Samples buffer
     * @param start Start index
     * @param end End index
     * @param clock Clock range, negative to detect it from the preamble
     * @param spare Unused
     * @return Wave timing information
     */
    private static TimingInfo measureCycle(
            short[] samples, int start, int end, int clock, int spare) {
        // A negative clock means the band comes from findStart over the same range. The scan below
        // still begins at start, not at the preamble index, and clock must be 0 to 3 because it
        // indexes WaveWidthRange.
        if(clock < 0) {
            PreambleResult preamble = findStart(samples, start, end);
            if(preamble.startIndex < 0) {
                return null;
            }
            clock = preamble.clock;
        }
        int startAt = start;
        int waveCount = 0;
        int waveWidthSum = 0;
        int waveWidth = 0;
        // Same candidate-and-restart structure as findStart: a loud sample opens a candidate, and
        // any rejected half-wave breaks out so the outer loop tries again from the next sample.
        for(int i = start; i < end; i++) {
            if(samples[i] > PeakThreshold_Pos
                    || samples[i] < PeakThreshold_Neg) {
                short peak;
                peak = samples[i];
                startAt = i;
                waveCount = 0;
                waveWidthSum = 0;
                waveWidth = 0;
                int peakHalfPositive = 0;
                int peakHalfNegative = 0;
                for( ; i < end; i++) {
                    if(peak == 0) {
                        if(samples[i] != 0) {
                            peak = samples[i];
                            waveWidth++;
                        }
                    }
                    else if(peak > 0) {
                        if(samples[i] > 0) {
                            if(peak < samples[i]) {
                                peak = samples[i];
                            }
                            waveWidth++;
                        }
                        else {
                            if(debug) {
                                System.out.printf("waveWidth="
                                + "%d, waveCount=%d, index=%d, peak=%d\n",
                                        waveWidth, waveCount, i, peak);
                            }
                            // Half-waves inside the band's width range that pass the threshold and
                            // are taller than half the previous same-sign peak are added to the
                            // average; with clock 1 that range is 9 to 13 samples.
                            if(waveWidth >= WaveWidthRange[clock][0]
                                    && waveWidth <= WaveWidthRange[clock][1]
                                    && peak > PeakThreshold_Pos
                                    && peak > peakHalfPositive) {
                                waveCount++;
                                waveWidthSum += waveWidth;
                                peakHalfPositive = peak / 2;
                                // More than 240 accepted half-waves abandons the candidate, so a
                                // preamble that never ends is not used for timing.
                                if(waveCount > 240) {
                                    if(debug) {
                                        System.out.println(
                                                "Too Long Pre cycles!");
                                    }
                                    break;
                                }
                                waveWidth = 1;
                                peak = samples[i];
                            }
                            else if((waveWidth < WaveWidthRange[clock][0])   
                                    && waveCount >= 20 
                                    && peak > PeakThreshold_Pos) {
                                // A half-wave narrower than the band after at least 20 accepted
                                // ones marks the end of the preamble. i is the first sample after
                                // it and waveWidth is its length, so i - waveWidth is its first
                                // sample: with i = 1005 and waveWidth = 5, dataStartAt is 1000.
                                int dataStartAt = i - waveWidth;
                                if(debug) {
                                    System.out.printf("startAt=%d, "
                                    + "dataStartAt=%d, waveCount=%d\n",
                                            startAt, dataStartAt, waveCount);
                                }
                                // waveCount is at least 20 on this path, so buildCycleInfo is
                                // never asked to divide by zero.
                                return buildCycleInfo(dataStartAt, 
                                        waveWidthSum, waveCount, clock);
                            }
                            else {
                                if(debug) {
                                    System.out.printf("invalid wave, "
                                    + "index=%d, waveWidth=%d, peak=%d\n", 
                                            i, waveWidth, peak);
                                }
                                break;
                            }
                        }
                    }
                    else { /* peak < 0 */
                        // Negative half-waves follow the same rules with the signs reversed, using
                        // peakHalfNegative as the amplitude bar.
                        if(samples[i] < 0) {
                            if(peak > samples[i]) {
                                peak = samples[i];
                            }
                            waveWidth++;
                        }
                        else {
                            if(debug) {
                                System.out.printf("waveWidth="
                                + "%d, waveCount=%d, index=%d, peak=%d\n",
                                        waveWidth, waveCount, i, peak);
                            }
                            if(waveWidth >= WaveWidthRange[clock][0]
                                    && waveWidth <= WaveWidthRange[clock][1]
                                    && peak < PeakThreshold_Neg
                                    && peak < peakHalfNegative) {
                                waveCount++;
                                waveWidthSum += waveWidth;
                                peakHalfNegative = peak / 2;
                                if(waveCount > 240) {
                                    if(debug) {
                                        System.out.println(
                                                "Too Long Pre cycles!");
                                    }
                                    break;
                                }
                                waveWidth = 1;
                                peak = samples[i];
                            }  
                            else if((waveWidth < WaveWidthRange[clock][0])    
                                    && waveCount >= 20 
                                    && peak < PeakThreshold_Neg) {
                                int dataStartAt = i - waveWidth;
                                if(debug) {
                                    System.out.printf("startAt=%d, "
                                    + "dataStartAt=%d, waveCount=%d\n", 
                                            startAt, dataStartAt, waveCount);
                                }
                                return buildCycleInfo(
                                        dataStartAt, waveWidthSum, 
                                        waveCount, clock);
                            }
                            else {
                                if(debug) {
                                    System.out.printf("invalid wave, "
                                    + "index=%d, waveWidth=%d, peak=%d\n", 
                                            i, waveWidth, peak);
                                }
                                break;
                            }
                        }  
                    }
                }
            }
        }
        // Returns null when no candidate in the range reaches a narrow closing half-wave after 20
        // accepted ones.
        return null;
    }

    /**
     * Build Cycle Info. for Wave.
     * @param startAt Start index of data start
     * @param partial_sum Partial sum of wave
     * @param count Total count of wave
     * @param clock Clock range
     * @return Cycle info
     */
    private static TimingInfo buildCycleInfo(
            int startAt, int partial_sum, int count, int clock) {
        // Derives timing from the average half-wave width of the preamble. cycle is twice that
        // average, rounded. The min and max fields scale it by 0.75 and 1.3 for a cycle, or by 0.7
        // and 1.4 for a half. A sum of 230 over 21 half-waves gives cycle 22, half 10, minCycle
        // 17, maxCycle 29, minHalf 7 and maxHalf 15.
        TimingInfo info = new TimingInfo();
        // phase carries the band index that decodeWaves uses to choose bit widths and to rank
        // frames, and that parseFrame stores in the result.
        info.phase = clock;
        info.startAt = startAt;
        info.cycle = (int)Math.round(partial_sum * 2.0 / count);
        // partial_sum / count is integer division, so half is the truncated average and Math.round
        // changes nothing: 230 / 21 gives 10, although the true average is about 10.95.
        info.half = Math.round(partial_sum / count);
        info.minCycle = (int)Math.ceil(partial_sum * 2 * 0.75 / count);
        info.maxCycle = (int)Math.ceil(partial_sum * 2 * 1.3 / count);
        info.minHalf = (int)Math.floor(partial_sum * 0.7 / count);
        info.maxHalf = (int)Math.floor(partial_sum * 1.4 / count);
        if(debug) {
            System.out.printf("cycle=%d, min=%d, max=%d, "
            + "minHalf=%d, maxHalf=%d\n", 
                    info.cycle, info.minCycle, info.maxCycle, 
                    info.minHalf, info.maxHalf);
        }
        return info;
    }

    /**
     * Decode pulse to byte array.
     * @param samples Samples buffer
     * @param length Sample buffer Length
     * @param cardType Card type flag: 0 and 2 use
     *            {@link ManchesterDecoder}, 1 decodes with clock range 1,
     *            any other value with clock range 3
     * @return Decoding result
     */
    public static DecodeResult decode(
            int cardType, short[] samples, int length) {
        if(cardType == 0 
                || cardType == 2) {
            return ManchesterDecoder.decode(samples, length);
        }
        else if(cardType == 1) {
            return decodeWaves(samples, 0, length, 1);
        }
        else {
            return decodeWaves(samples, 0, length, 3);
        }
    }

    /**
     * Decode pulse to byte array.
     * @param samples Samples buffer
     * @param start Start index of sample buffer, index>=start
     * @param end End index of sample buffer, index<end
     * @param clock Clock range (unused, detected from the preamble)
     */
    private static DecodeResult decodeWaves(
            short[] samples, int start, int end, int clock) {
        // frame holds one byte per bit, so each attempt can take 400 * 8 = 3200 bits, from which
        // parseFrame can build at most 355 nine-bit bytes.
        int frameMaxByte = 400 * 8;
        // decodeResult is the value returned; it starts with status -1, and that status is
        // returned unchanged when the buffer holds no preamble at all.
        DecodeResult decodeResult = new DecodeResult(-1);
        DecodeResult lastDecodeResult = null;
        int checkNum;
        // last_checkNum stays -1 until a frame parses with status 0, which switches later attempts
        // to the comparison path below.
        int last_checkNum = -1;
        int last_clock = -1;
        // Each pass finds a preamble, reads bits until a half-wave or width fails, and parses
        // them. The next pass resumes measureCycle where reading stopped, so later frames in the
        // same buffer are each decoded in turn.
        for(int i = start; i < end; ) {
            // 1.
            // Find pulse width with pre-code.
            TimingInfo timing = measureCycle(samples, i, end, -1, 0);
            if(timing == null) {
                if(debug) {
                    System.out.println("2");
                }
                // Returning here is the normal exit once no further preamble exists in the rest of
                // the buffer.
                return decodeResult;
            }
            if(debug) {
                System.out.println("cycleWidth = " + timing.cycle);
            }
            // 2.
            //   Decode pulse to byte array.
            i = timing.startAt;
            // Reading starts at the narrow half-wave that ended the preamble, which becomes the
            // first half of the first bit.
            int waveWidth = 0;
            int waveCount = 0;
            short peak;
            peak = samples[i];
            int arrIndex = 0;
            checkNum = 0;
            byte frame[] = new byte[frameMaxByte];
            // A fresh result for each pass lets a later frame be judged on its own before it
            // replaces decodeResult.
            lastDecodeResult = new DecodeResult(-1);
            for( ; i < end; ) {
                if(peak == 0) {
                    if(samples[i] != 0) {
                        peak = samples[i];
                        waveWidth++;
                    }
                    i++;
                    continue;
                }
                else if(peak > 0) {
                    if(samples[i] > 0) {
                        if(peak < samples[i]) {
                            peak = samples[i];
                        }
                        waveWidth++;
                        i++;
                        continue;
                    }
                    else {
                        // Every data half-wave must still pass the threshold; a weak one ends the
                        // frame, and the bits gathered so far go to parseFrame.
                        if(peak > PeakThreshold_Pos) {
                            waveCount++;
                            if(debug) {
                                System.out.printf("waveWidth="
                                + "%d, waveCount=%d, index=%d, peak=%d\n",
                                        waveWidth, waveCount, i, peak);
                            }
                        }
                        else {
                            if(debug) {
                                System.out.println("pulse err = " + peak);
                            }
                            break;
                        }
                    }

                }
                else { /* peak < 0 */
                    if(samples[i] < 0) {
                        if(peak > samples[i]) {
                            peak = samples[i];
                        }
                        waveWidth++;
                        i++;
                        continue;
                    }
                    else {
                        if(peak < PeakThreshold_Neg) {
                            waveCount++;
                            if(debug) {
                                System.out.printf("waveWidth="
                                + "%d, waveCount=%d, index=%d, peak=%d\n", 
                                        waveWidth, waveCount, i, peak);
                            }
                        }
                        else {
                            if(debug) {
                                System.out.println("pulse err = " + peak);
                            }
                            break;
                        }
                    }
                }

                // Bits are read from full cycles. After an odd half-wave waveWidth is not reset,
                // so after the second half it covers both halves, except the sample that opened
                // the second half, which is not added.
                if(0 == (waveCount % 2)) {
                    if(debug) {
                        System.out.println(
                    "waveCount = " + waveCount
                    + " clockRange = " + timing.phase
                    + " waveWidth = " + waveWidth);
                    }
                    // With phase 1 and cycle 22, widths 19 to 25 give bit 0 and widths 14 to 18
                    // give bit 1, so a shorter cycle means 1; any other width ends the frame.
                    if(timing.phase == 1) {
                        if(waveWidth >= (timing.cycle - 3) 
                                && waveWidth <= (timing.cycle + 3)) {
                            frame[arrIndex] = 0;
                            if(waveWidth >= (timing.cycle - 1) 
                                    && waveWidth <= (timing.cycle + 1)) {
                                // checkNum counts bits whose width lies within 1 sample of the
                                // cycle. It serves as a quality score when the same frame is read
                                // more than once.
                                checkNum++;
                            }
                            arrIndex++;
                            if(debug) {
                                System.out.println("0");
                            }
                        }
                        else if(waveWidth >= (timing.cycle - 6 - 2) 
                                && waveWidth <= (timing.cycle - 6 + 2)) {
                            frame[arrIndex] = 1;
                            if(waveWidth >= (timing.cycle - 1) 
                                    && waveWidth <= (timing.cycle + 1)) {
                                checkNum++;
                            }
                            arrIndex++;
                            if(debug) {
                                System.out.println("1");
                            }
                        }
                        else {
                            if(debug) {
                                System.out.println("waveWidth err = " 
                                 + waveWidth);
                            }
                            break;
                        }
                    }
                    else if(timing.phase == 3) {
                        // With phase 3 and cycle 50, widths 43 to 57 give bit 0 and widths 30 to
                        // 42 give bit 1.
                        if(waveWidth >= (timing.cycle - 7) 
                                && waveWidth <= (timing.cycle + 7)) {
                            frame[arrIndex] = 0;
                            if(waveWidth >= (timing.cycle - 1) 
                                    && waveWidth <= (timing.cycle + 1)) {
                                checkNum++;
                            }
                            arrIndex++;
                            if(debug) {
                                System.out.println("0");
                            }
                        }
                        else if(waveWidth >= (timing.cycle - 14 - 6) 
                                && waveWidth <= (timing.cycle - 14 + 6)) {
                            frame[arrIndex] = 1;
                            if(waveWidth >= (timing.cycle - 1) 
                                    && waveWidth <= (timing.cycle + 1)) {
                                checkNum++;
                            }
                            arrIndex++;
                            if(debug) {
                                System.out.println("1");
                            }
                        }
                        else {
                            if(debug) {
                                System.out.println("waveWidth err = " 
                                + waveWidth);
                            }
                            break;
                        }
                    }
                    else {
                        // Other clock ranges produce no bits; keep scanning.
                        peak = samples[i];
                        i++;
                        continue;
                    }

                    // Reading stops at 3200 bits so the next write cannot run past frame;
                    // otherwise the boundary sample opens the next bit with a width of 1.
                    if(arrIndex < frameMaxByte)
                    {
                        waveWidth = 1;
                        peak = samples[i];
                        i++;
                    }
                    else
                    {
                        if(debug)
                        {
                            System.out.printf("Buffer Overflow\n");
                        }
                        break;
                    }
                }
                else
                {
                    // After the first half of a bit only peak moves to the new sign, and waveWidth
                    // keeps counting into the second half.
                    peak = samples[i];
                    i++;
                }
            }
            // Until a frame has parsed with status 0, each attempt parses straight into
            // decodeResult, so a failed attempt leaves its error status there.
            if(last_checkNum < 0)
            {
                parseFrame(decodeResult, frame, arrIndex, timing.phase);
                if(decodeResult.getStatus() == 0)
                {
                    last_checkNum = checkNum;
                    last_clock = timing.phase;
                    if(debug)
                    {
                        System.out.println(
                            "last_checkNum = " + last_checkNum);
                    }
                }
            }
            else
            {
                parseFrame(lastDecodeResult,
                        frame, arrIndex, timing.phase);
                if(lastDecodeResult.getStatus() == 0)
                {
                    // A later good frame replaces the kept one only if more of its bit widths fell
                    // within one sample of the cycle, or, on a tie, if its band is lower;
                    // otherwise the earlier frame stays.
                    if(checkNum > last_checkNum)
                    {
                        decodeResult = lastDecodeResult;
                        last_checkNum = checkNum;
                        last_clock = timing.phase;
                    }
                    else if(checkNum == last_checkNum
                            && timing.phase < last_clock)
                    {
                        decodeResult = lastDecodeResult;
                        last_checkNum = checkNum;
                        last_clock = timing.phase;
                    }
                    if(debug)
                    {
                        System.out.println("last_checkNum = " + last_checkNum);
                    }
                }
            }
        }
        if(debug)
        {
            System.out.println("last_checkNum = " + last_checkNum);
        }
        // Holds the best-scoring frame, or else the status left by the last failed parse, or -1 if
        // nothing was parsed.
        return decodeResult;
    }

    /**
     * Parse Frame from bit Sequence.
     * @param decodeResult Result that receives the status or the frame
     * @param bits Bit array
     * @param bitCount Bit count
     * @param phase Clock range of the frame
     */
    private static void parseFrame(
            DecodeResult decodeResult, byte[] bits, 
            int bitCount, int phase) {
        // Bits come in groups of nine: eight data bits, most significant first, then a parity bit
        // equal to the count of ones modulo 2. Subtracting 5 makes 41 bits give 4 bytes and 40
        // bits give 3.
        int byteLength = (bitCount - 5) / 9;
        int byte_index = 0;
        byte[] frame = new byte[byteLength];
        int bit_index = 7;
        int parity = 0;
        int inverted = 0;
        int check_num = 0;
        int data_length = 0;
        // 32 bits or fewer cannot hold a frame and are rejected with -4 before any byte is built.
        if(bitCount <= 32) {
            decodeResult.setStatus(-4);
            return;
        }
        // The loop stops once byteLength bytes are filled, so any trailing bits are ignored.
        for(int d = 0; d < bitCount && byte_index < byteLength; d++) {
            if(bit_index == -1) {
                // If the first byte is 0x5A and its parity bit does not match, the whole frame is
                // treated as inverted. 0x5A has four ones, so a parity bit of 1 is a mismatch, and
                // flipping it gives the 0xA5 start byte checked below.
                if(byte_index == 0 && frame[0] == 90) {
                    if(bits[d] != (parity % 2)) {
                        inverted = 1;
                    }
                }
                // Inverted frames flip every byte and the expected parity bit.
                if(inverted == 1) {
                    frame[byte_index] ^= 255;
                    parity++;
                    parity %= 2;
                }
                // check_num counts bytes whose parity bit disagrees; any such byte later rejects
                // the frame with -3.
                if(bits[d] != (parity % 2)) {
                    check_num++;
                }
                byte_index++;
                if(byte_index == 3 && check_num == 0) {
                    // The 12-bit payload length comes from the low four bits of byte 1 and all of
                    // byte 2, so 0x01 and 0x20 give 288. It is read only when the first three
                    // bytes passed parity, and otherwise stays 0.
                    data_length = ((frame[1] & 15) << 8) | (frame[2] & 255);
                }
                // Parity restarts for each byte, and bit_index -1 marks that the next bit is the
                // parity bit.
                parity = 0;
                bit_index = 7;
            }
            else {
                if(bits[d] == 1) {
                    frame[byte_index] |= (1 << bit_index);
                    parity++;
                    parity %= 2;
                }
                bit_index--;
            }
        }
        int decodeError = 0;
        if(debug) {
            for(int i = 0; i < frame.length; i++) {
                System.out.printf("%02X", frame[i]);
            }
            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", check_num);
        }
        if(frame.length < 3) {
            decodeError = -4;
        }
        else {
            // A frame is 0xA5, two length bytes, data_length data bytes, a CRC byte and 0x5A, so
            // data_length + 5 bytes are needed. With data_length 10, the CRC sits at index 13 and
            // the 0x5A at index 14.
            int sof = frame[0] & 255;
            if(sof != 0xA5) {
                decodeError = -4;
            }
            else {
                // Too few bytes for the declared length, or a wrong final marker, gives -5.
                if(frame.length - 5 < data_length) {
                    decodeError = -5;
                }
                else if(frame[data_length + 4] != 0x5A) {
                    decodeError = -5;
                }
                else if(check_num > 0) {
                    decodeError = -3;
                }
                else {
                    // The CRC byte follows the data at index data_length + 3 and is compared with
                    // Crc8.crc8 computed from index 1; a mismatch gives -3, the same as a parity
                    // error.
                    byte crc1 = frame[2 + data_length + 1];
                    if(Crc8.crc8(frame, 1, 2 + data_length + 1) != crc1) {
                        decodeError = -3;
                    }
                    else {
                        decodeError = 0;
                    }
                }
            }
        }
        // Errors only set the status. A good frame is appended, and phase is recorded only when
        // the result holds no frame yet, so it keeps the band of the first frame added.
        if(0 != decodeError) {
            decodeResult.setStatus(decodeError);
        }
        else {
            if(decodeResult.getFrameCount() == 0) {
                decodeResult.phase = phase;
            }
            decodeResult.addFrame(frame);
        }
    }
}
