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
     * Static, so every PinManger instance shares this one lock: a notifyResult on any instance can
     * wake a waitResult on another.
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
     * Blocks until notifyResult is called. If interrupted, the stack trace is printed and the
     * method returns as though a result had arrived.
     */
    public void waitResult() {
        synchronized (synobj) {
            try {
                synobj.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * notify wakes only one waiting thread. A call made before anyone waits is not remembered.
     */
    public void notifyResult() {
        synchronized (synobj) {
            try {
                synobj.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
