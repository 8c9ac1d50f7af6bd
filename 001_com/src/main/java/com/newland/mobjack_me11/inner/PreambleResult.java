package com.newland.mobjack_me11.inner;

/**
 * Preamble Result class.
 */
class PreambleResult {
    /**
     * The first sample of the preamble run, or -1 when none was found.
     */
    int startIndex;
    /**
     * Clock band 0 to 3, or -1.
     */
    int clock;
    int spare;
}
