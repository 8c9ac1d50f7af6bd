package com.newland.impl;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.PinInputEvent;

/**
 * Holds the inputs and result of one PIN entry, and lets one thread block in waitResult until
 * another calls notifyResult.
 */
public class PinManger {
    private K21Pininput pinInput;
    private DeviceEventListener<K21PininutEvent> listener;
    private String accValue;
    private int inputMaxLen;
    private byte[] acceptLength;
    private AccountInputType type;
    private PinInputEvent event;
    /**
     * Static, so every PinManger instance shares this one lock: a notifyResult on any instance
     * wakes every waitResult, and each waiter waits on until its own result is set.
     */
    private final static Object synobj = new Object();

    public PinManger(K21Pininput pinInput,
                     DeviceEventListener<K21PininutEvent> listener,
                     AccountInputType type, String accValue, int inputMaxLen) {
        super();
        this.pinInput = pinInput;
        this.listener = listener;
        this.accValue = accValue;
        this.inputMaxLen = inputMaxLen;
        this.type = type;
        // Accepted lengths are every value from 0 to inputMaxLen; for inputMaxLen 6 this gives
        // {0,1,2,3,4,5,6}, seven entries.
        byte[] acceptLength = new byte[inputMaxLen + 1];
        for (int i = 0; i <= inputMaxLen; i++) {
            acceptLength[i] = (byte) i;
        }
        this.acceptLength = acceptLength;
    }

    public K21Pininput getPinInput() {
        return pinInput;
    }

    public DeviceEventListener<K21PininutEvent> getListener() {
        return listener;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public byte[] getAcceptLength() {
        return acceptLength;
    }

    public void setEvent(PinInputEvent event) {
        this.event = event;
    }

    public String getAccValue() {
        return accValue;
    }

    public AccountInputType getType() {
        return type;
    }

    public PinInputEvent getEvent() {
        return event;
    }

    /**
     * Blocks until setEvent has given a result and notifyResult is called; a result given before
     * this call returns at once. If interrupted, it returns with the interrupt status kept and
     * getEvent still null.
     */
    public void waitResult() {
        synchronized (synobj) {
            while (event == null) {
                try {
                    synobj.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Wakes every waiting thread; the result set before this call is what waitResult waits for.
     */
    public void notifyResult() {
        synchronized (synobj) {
            try {
                synobj.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
