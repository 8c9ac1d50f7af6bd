/*
 * Links a card-reader and PIN-pad device controller to an ICallBackPosInteface listener. Each
 * public operation drives the controller and reports its outcome, a success or an error code with
 * text, through listener callbacks instead of return values. openDevice picks a controller and
 * connection parameters by mode, initMe3xDeviceController registers a close listener, and
 * connectDevice connects, so every later call assumes controller is already set. The class is also
 * the SwipCallback handed to swipCard, so a finished swipe comes back through SwipResultFunction.
 * Fields such as swipRslt, acctNo, info, strChipCode and strTerminalNum carry state between the
 * swipe, PIN, EMV and key calls, and many operations run on their own threads, so results arrive
 * asynchronously.
 */
package com.newland.eptok;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.common.ByteUtils;
import com.newland.controller.DeviceController;
import com.newland.controller.SwipCallback;
import com.newland.impl.DeviceControllerImpl;
import com.newland.impl.K21DeviceControllerImpl;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.scanner.ScannerListener;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class EptokFunction implements SwipCallback {

    /**
     * Driver class name given to controller.init for every connection type except
     * NSConnV100ConnParams.
     */
    private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";

    /**
     * Driver class name chosen in initMe3xDeviceController only when the parameters are
     * NSConnV100ConnParams, which is the mode 2 path of openDevice.
     */
    private static final String K21_DRIVER_NAME = "com.newland.me.K21Driver";

    /**
     * Receives every result and error; nothing here checks it for null, so it must be set through
     * setCallBackFunction before any operation runs.
     */
    private ICallBackPosInteface ICallBack;

    /**
     * Stays null until openDevice assigns a controller singleton; all other public methods
     * dereference it directly.
     */
    private DeviceController controller;

    private String deviceToConnect;

    private Context sysContext;

    /**
     * Starts as a placeholder SUCCESS result and is replaced by getCurrentSwipResult in
     * SwipResultFunction or by swipCardForPlain in getPlainCard; doPinInput reads its account
     * hash.
     */
    private SwipResult swipRslt = new SwipResult(SwipResultType.SUCCESS);

    private PinInputEvent pininputevent = null;

    /**
     * Set from controller parameter 0x9F01, decoded as GB2312, in getMEDeviceInfo and getSwipCard.
     */
    String strSerialNo = "";

    String strTerminalNum = "";

    /**
     * Copied from the serial number in getSwipCard and passed to onReceiveCardInfo and
     * onReceiveEMVStartResult; it stays empty until getSwipCard has run.
     */
    String strChipCode = "";

    /**
     * Amount saved by getSwipCard, with an empty value turned into "0"; doPinInput parses it with
     * Double.valueOf, so it must hold a number.
     */
    String strSysTradeCash = "";

    /**
     * PAN from the last magnetic swipe or from EMV step 0; getEncPin builds its PAN block from it.
     */
    String acctNo = "";

    /**
     * Static, so one value is shared by every instance; getSwipCard overwrites it on each call.
     */
    public static int posType = 1;

    /**
     * Device info cached by connectDevice and fetched again lazily when still null before the
     * device-type checks.
     */
    private DeviceInfo info = null;

    public void setCallBackFunction(ICallBackPosInteface iCallBack) {
        this.ICallBack = iCallBack;
    }

    public EptokFunction(Context context) {
        sysContext = context;
    }

    /**
     * Returns at once; the work runs on a new thread. Mode 0 uses the audio port, mode 1 uses
     * Bluetooth built from strParamValue, and mode 2 uses the K21 controller. Mode 3 reports
     * failure and returns before connecting. Any other value matches no case, so connectDevice
     * runs with whatever controller is already set, and a null controller ends up reported there
     * as a connect failure.
     */
    public void openDevice(final int intCommunicationMode,
                           final String strParamValue, int intTimeOut) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    switch (intCommunicationMode) {
                        case 0:// 音频方式
                            Log.d("test", "requestOpenDevice");
                            controller = DeviceControllerImpl.getInstance();

                            AudioPortV100ConnParams audioport = new AudioPortV100ConnParams();
                            initMe3xDeviceController(audioport);
                            break;
                        case 1:// 蓝牙方式
                            Log.d("test", "requestOpenDevice BlutTooth");
                            Log.d("test", strParamValue);
                            controller = DeviceControllerImpl.getInstance();
                            BlueToothV100ConnParams bluetooth = new BlueToothV100ConnParams(
                                    strParamValue);
                            initMe3xDeviceController(bluetooth);
                            break;
                        case 2:// K21
                            Log.d("test", "requestOpenDevice K21");
                            Log.d("test", strParamValue);
                            controller = K21DeviceControllerImpl.getInstance();
                            NSConnV100ConnParams k21ConnParams = new NSConnV100ConnParams();
                            initMe3xDeviceController(k21ConnParams);
                            break;
                        case 3:// 不支持的通讯类型
                            ICallBack.onReceiveOpenDevice(false);
                            ICallBack.onReceiveError("F6", 4, "不支持的通讯类型");
                            return;
                    }
                    connectDevice();
                } catch (Exception e1) {
                    ICallBack.onReceiveOpenDevice(false);
                    ICallBack.onReceiveError("05", 4, "设备已断开");
                }
            }
        }).start();
    }

    /**
     * The application context is passed instead of the caller's context. The close listener maps
     * the event to onReceiveCloseDevice(true) or (false), and returns no UI handler.
     */
    @SuppressWarnings("rawtypes")
    public void initMe3xDeviceController(DeviceConnParams params) {

        controller.init(sysContext.getApplicationContext(), params instanceof NSConnV100ConnParams ? K21_DRIVER_NAME : ME3X_DRIVER_NAME, params,
                new DeviceEventListener<ConnectionCloseEvent>() {
                    public void onEvent(ConnectionCloseEvent event,
                                        Handler handler) {
                        if (event.isSuccess()) {
                            Log.d("test", "ConnectionCloseEvent isSuccess");
                            ICallBack.onReceiveCloseDevice(true);
                        }
                        if (event.isFailed()) {
                            Log.d("test", "ConnectionCloseEvent isFailed");
                            ICallBack.onReceiveCloseDevice(false);
                        }
                    }

                    public Handler getUIHandler() {
                        return null;
                    }
                });

    }

    // 连接设备
    public void connectDevice() {
        // Reports onReceiveOpenDevice(true) only after both connect and getDeviceInfo succeed,
        // caching info on the way. Any exception, including a null controller, is reported as a
        // connect failure with code "05". When called directly rather than from openDevice, it
        // blocks the caller's thread.
        try {
            // An existing connection is torn down before a fresh connect; the controller keeps
            // the parameters that init has just given it.
            if (DeviceManager.DeviceConnState.CONNECTED == controller
                    .getDeviceConnState()) {
                controller.disConnect();
            }
            controller.connect();
            info = controller.getDeviceInfo();
        } catch (Exception e1) {
            e1.printStackTrace();
            ICallBack.onReceiveOpenDevice(false);
            ICallBack.onReceiveError("05", 4, "设备连接失败");
            return;
        }
        ICallBack.onReceiveOpenDevice(true);
    }

    // 销毁设备
    public void destroyDeviceController() {
        // Disconnects first only when connected, then always destroys; throws if openDevice has
        // never set a controller.
        if (DeviceManager.DeviceConnState.CONNECTED == controller
                .getDeviceConnState()) {
            controller.disConnect();
        }
        controller.destroy();
    }

    // 查询设备信息
    public void getMEDeviceInfo() {
        // Runs on the caller's thread. The serial number is reported in the chip-code argument,
        // and the strChipCode field itself is left unchanged; a disconnected device gives error
        // "05", and a read or decode failure gives "01".
        try {
            if (DeviceManager.DeviceConnState.CONNECTED == controller
                    .getDeviceConnState()) {
                strSerialNo = new String(controller.getParam(0x9F01), "GB2312");
                strTerminalNum = new String(controller.getParam(0x9F02),
                        "GB2312");
                String strChipCode = strSerialNo;
                ICallBack.onReceiveDeviceInfo(strChipCode, strTerminalNum);
            } else {
                ICallBack.onReceiveError("05", 4, "设备已断开");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ICallBack.onReceiveError("01", 2, "读取设备信息失败");
            Log.d("test", "get deviceInfo error");
            return;
        }
    }

    // 开始刷卡
    public void getSwipCard(int intPosType, byte[] bytArrRandom,
                            String strTradeCash, int intTimeOut) {
        // Runs on the caller's thread and returns once the swipe has started; the outcome arrives
        // later in SwipResultFunction because this object is passed as the callback. The timeout
        // is given in seconds and converted, so 30 becomes 30000 ms. Exceptions are reported with
        // the controller's own state code.
        try {
            if (DeviceManager.DeviceConnState.CONNECTED == controller
                    .getDeviceConnState()) {// 设备连接状态
                posType = intPosType;
                strSerialNo = new String(controller.getParam(0x9F01), "GB2312");
                strTerminalNum = new String(controller.getParam(0x9F02),
                        "GB2312");
                byte[] SerialNo = new byte[8];
                // Needs a serial of at least 12 bytes; a shorter one throws here and is reported
                // as a swipe failure.
                System.arraycopy(strSerialNo.getBytes(), 4, SerialNo, 0, 8);
                strChipCode = strSerialNo;
                controller.clearScreen();

                String sMsg = "";

                strSysTradeCash = strTradeCash;
                // "0" or an empty amount shows only the swipe prompt and stores "0"; "12.50" adds
                // an amount line to the prompt. A null amount throws and is reported as a swipe
                // failure.
                if (strTradeCash.equals("0") || strTradeCash.equals("")) {
                    sMsg = "\n请刷卡/插卡--->";
                    strSysTradeCash = "0";
                } else {
                    sMsg = "交易金额:" + strTradeCash + "元" + "\n请刷卡/插卡--->";
                }
                controller.swipCard(sMsg, bytArrRandom, intTimeOut * 1000,
                        TimeUnit.MILLISECONDS, this);
            } else {
                ICallBack.onReceiveError("05", 4, "设备已断开");
            }
        } catch (Exception e) {
            Log.d("test", ">>>>Exception:" + e.getMessage());
            ICallBack.onReceiveError(controller.getStatetCode(), 4,
                    "刷卡失败");

        }
    }

    /**
     * Called with the swipe outcome. Flag 0 means a magnetic read that is completed here, and flag
     * 1 reports only the format ID "ICCard" with every other field empty. Flag 4 reports a cancel,
     * and every other value reports error "0E".
     */
    public void SwipResultFunction(int nFlag) {

        try {
            if (nFlag == 0 || nFlag == 1) {
                if (nFlag == 0) {
                    // The result is fetched from the controller rather than passed in, and it
                    // replaces the field that doPinInput reads next.
                    swipRslt = controller.getCurrentSwipResult();
                    if (null == swipRslt) {
                        ICallBack.onReceiveError("0E", 4, "刷卡异常");
                        return;
                    }
                    String strEncTracks1 = null;
                    String strEncTracks2 = null;
                    String strEncTracks3 = null;

                    Account account = swipRslt.getAccount();
                    // A null account throws here and is reported as a swipe failure through the
                    // catch block.
                    String strPan = account.getAcctNo();
                    acctNo = strPan;
                    if (strPan == null) {
                        ICallBack.onReceiveError("81", 4, "读取卡号失败");
                        return;
                    }

                    byte[] byteRandom = new byte[8];
                    byte[] byteEncTracks1 = swipRslt.getFirstTrackData();
                    byte[] byteEncTracks2 = swipRslt.getSecondTrackData();
                    byte[] byteEncTracks3 = swipRslt.getThirdTrackData();

                    String vaildDate = swipRslt.getValidDate();
                    swipRslt.getServiceCode();
                    // Only the first 8 bytes of the KSN are kept and sent as the random-number
                    // argument, which gives 16 hex characters; a KSN shorter than 8 bytes throws
                    // in arraycopy.
                    byte bRandom[] = swipRslt.getKsn();
                    if (null == bRandom) {
                        ICallBack.onReceiveError("F4", 4, "");
                        return;
                    } else {
                        System.arraycopy(bRandom, 0, byteRandom, 0, 8);
                    }

                    String strPin = null;
                    if (null == info) {
                        info = controller.getDeviceInfo();
                    }
                    // PIN entry happens only for these three device types; on any other device
                    // strPin stays null and is passed as null to onReceiveCardInfo.
                    if (info.getPID() == DeviceType.ME30
                            || info.getPID() == DeviceType.ME31
                            || info.getPID() == DeviceType.N900) {
                        pininputevent = doPinInput(strSysTradeCash);
                        // A null event covers a missing connection parameter or an IM81
                        // connection, and it is reported the same way as a user cancel.
                        if (pininputevent == null
                                || pininputevent.isUserCanceled()) {
                            ICallBack.onReceiveError("0E", 4, "持卡人按了取消");
                            return;
                        } else {
                            strPin = ISOUtils.hexString(pininputevent.getEncrypPin());

                            // An encrypted block of all zero bytes is reported as sixteen F
                            // characters instead.
                            if (strPin.equals("0000000000000000"))
                                strPin = "FFFFFFFFFFFFFFFF";
                        }
                    }

                    String strValidDate = "";
                    if (null != vaildDate) {
                        strValidDate = vaildDate;
                    }
                    String strFormatID = "";
                    String strCardHolderName = "";

                    // Each missing track becomes an empty string so the callback never receives a
                    // null track.
                    if (byteEncTracks1 != null)
                        strEncTracks1 = new String(byteEncTracks1, "GB2312");
                    else
                        strEncTracks1 = "";
                    if (byteEncTracks2 != null)
                        strEncTracks2 = new String(byteEncTracks2, "GB2312");
                    else
                        strEncTracks2 = "";
                    if (byteEncTracks3 != null)
                        strEncTracks3 = new String(byteEncTracks3, "GB2312");
                    else
                        strEncTracks3 = "";
                    // The format ID and cardholder name are always empty on this path.
                    ICallBack.onReceiveCardInfo(strFormatID, strChipCode,
                            strTerminalNum, strEncTracks1, strEncTracks2,
                            strEncTracks3, strPin, ISOUtils.hexString(byteRandom),
                            strPan, strValidDate, strCardHolderName);
                } else {
                    ICallBack.onReceiveCardInfo("ICCard", "", "", "", "", "",
                            "", "", "", "", "");
                }
            } else {
                if (nFlag == 4) {
                    ICallBack.onReceiveError("0E", 4, "刷卡取消");
                } else {
                    ICallBack.onReceiveError("0E", 4, "刷卡异常");
                }
            }
        } catch (Exception e) {
            Log.d("test", ">>>>Exception:" + e.getMessage());
            ICallBack.onReceiveError(controller.getStatetCode(), 4,
                    "刷卡失败");

        }

    }

    /**
     * Formats the amount with "#.00" before PIN entry, so "12.5" becomes "12.50" and "0" becomes
     * ".00". The BigDecimal of ".00" compares equal to zero, so the prompt then shows no amount. A
     * non-numeric amount throws NumberFormatException up to SwipResultFunction.
     */
    private PinInputEvent doPinInput(String strTradeCash) throws Exception {
        PinInputEvent event = null;
        DeviceConnParams connParams = controller.getDeviceConnParams();
        if (connParams == null) {
            return null;
        }
        double amount = Double.valueOf(strTradeCash);
        DecimalFormat df = new DecimalFormat("#.00");
        String strFormat = df.format(amount);
        // On an IM81CONNECTOR_V100 connection no PIN entry is started and null is returned.
        if (DeviceConnType.IM81CONNECTOR_V100 != connParams.getConnectType()) {
            event = inputPwd(swipRslt.getAccount().getAcctHashId(),
                    new BigDecimal(strFormat), swipRslt, null);
            if (null == event) {
                return null;
            }
        }
        return event;

    }

    /**
     * With a null listener, the blocking startPininput call returns the event directly. With a
     * listener, entry runs asynchronously and this method returns null. A zero amount gives only
     * the password prompt, and otherwise amt.toString() is shown, for example "12.50".
     */
    private PinInputEvent inputPwd(String acctHash, BigDecimal amt,
                                   SwipResult swipRslt,
                                   DeviceEventListener<PinInputEvent> listener) throws Exception {
        String msg = "";
        if (amt.compareTo(BigDecimal.ZERO) == 0) {
            msg = "\n请输入密码:";
        } else {
            msg = "交易金额:" + amt.toString() + "元" + "\n请输入密码:";
        }
        if (null == listener) {
            return controller.startPininput(acctHash, 6, msg);
        } else {
            controller.startPininput(acctHash, 6, msg, listener);
        }
        return null;
    }

    // 加密PIN
    public void getEncPin(final String pin) {
        // Runs on a new thread. It builds a PIN block from the plain PIN, combines it with PAN
        // data from acctNo, encrypts it with the controller and reports the hex result. acctNo
        // must already hold a PAN from a swipe or EMV step 0. Failures are reported with type 3
        // and the controller state code.
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] pinBlock = ByteUtils.getPinBlock(pin);
                    byte[] panInfo = ByteUtils.getPanInfo(acctNo);
                    pinBlock = ByteUtils.process(pinBlock, panInfo);
                    WorkingKey wk = new WorkingKey(2);
                    String pwd = ISOUtils.hexString(controller.encrypt(wk, pinBlock));
                    ICallBack.onReceiveEncPin(pwd);
                } catch (Exception ex) {
                    ICallBack.onReceiveError(controller.getStatetCode(), 3, "PIN加密失败");
                }
            }
        }).start();
    }

    // 装载工作密钥
    public void loadWorkKey(final int nKeyIndex, final String keyData) {
        // Expects keyData as hex for 60 bytes (120 characters). The layout is PIN key at 0-15 and
        // its check value at 16-19, MAC key at 20-35 and its check at 36-39, and data key at 40-55
        // and its check at 56-59. Shorter data makes arraycopy throw, which is reported as
        // onReceiveSignUp(false).
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] workKey = new byte[60];
                    // The 60-byte buffer is replaced by the decoded array, so the length of the
                    // input decides whether the copies below succeed.
                    workKey = ISOUtils.hex2byte(keyData);
                    byte[] pinkey = new byte[16];
                    byte[] tarkey = new byte[16];
                    byte[] mackey = new byte[16];

                    byte[] pincvk = new byte[4];
                    byte[] tarcvk = new byte[4];
                    byte[] maccvk = new byte[4];

                    System.arraycopy(workKey, 0, pinkey, 0, 16);
                    System.arraycopy(workKey, 16, pincvk, 0, 4);

                    System.arraycopy(workKey, 40, tarkey, 0, 16);
                    System.arraycopy(workKey, 56, tarcvk, 0, 4);

                    System.arraycopy(workKey, 20, mackey, 0, 16);
                    System.arraycopy(workKey, 36, maccvk, 0, 4);
                    if (null == info) {
                        info = controller.getDeviceInfo();
                    }
                    if (info.getPID() == DeviceType.ME30
                            || info.getPID() == DeviceType.ME31
                            || info.getPID() == DeviceType.N900) {
                        // Keys are loaded one by one in the order PIN, data, MAC; if a later load
                        // fails, the earlier ones stay loaded and false is still reported.
                        controller.updateWorkingKey(nKeyIndex,
                                WorkingKeyType.PININPUT, pinkey, pincvk);
                        controller.updateWorkingKey(nKeyIndex,
                                WorkingKeyType.DATAENCRYPT, tarkey, tarcvk);
                        controller.updateWorkingKey(nKeyIndex,
                                WorkingKeyType.MAC, mackey, maccvk);
                    } else {
                        controller.updateWorkingKey4me15(nKeyIndex,
                                WorkingKeyType.PININPUT, pinkey, pincvk);
                        controller.updateWorkingKey4me15(nKeyIndex,
                                WorkingKeyType.DATAENCRYPT, tarkey, tarcvk);
                        controller.updateWorkingKey4me15(nKeyIndex,
                                WorkingKeyType.MAC, mackey, maccvk);
                    }
                    ICallBack.onReceiveSignUp(true);
                } catch (Exception ex) {
                    ICallBack.onReceiveSignUp(false);
                    ICallBack.onReceiveError(controller.getStatetCode(), 3,
                            "密钥装载失败");
                }
            }
        }).start();
    }

    // 读取明文卡号
    public void getPlainCard(final int nTimeout) {
        // Runs on a new thread and reads the card in plain form. The second track is split at '='
        // and the part before it is reported, so "1234=5678" yields "1234". A null result only
        // clears the screen with no callback, and a missing second track throws and is reported
        // with type 5.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (DeviceManager.DeviceConnState.CONNECTED == controller
                            .getDeviceConnState()) {// 设备连接状态
                        controller.clearScreen();
                        swipRslt = controller.swipCardForPlain("请刷卡--->", nTimeout
                                * 1000, TimeUnit.MILLISECONDS);
                        if (swipRslt == null) {
                            controller.clearScreen();
                            return;
                        }
                        byte[] secondTrack = swipRslt.getSecondTrackData();
                        swipRslt.getThirdTrackData();
                        String strSecondTrack = new String(secondTrack, "GB2312");
                        String[] names = strSecondTrack.split("\\=");
                        ICallBack.onReceiveCardCode(names[0]);

                    } else {
                        ICallBack.onReceiveError("05", 4, "设备已断开");
                    }
                } catch (Exception e) {
                    ICallBack.onReceiveError(controller.getStatetCode(), 5,
                            "");
                }
            }
        }).start();
    }


    // 打印
    public void printData(String[] bill) {
        // Checks the connection on the caller's thread. An NSCONNECTOR_V100 connection prints
        // through a built script, and every other connection prints plain strings.
        if (DeviceManager.DeviceConnState.CONNECTED != controller.getDeviceConnState()) {// 设备连接状态
            ICallBack.onReceiveError("05", 4, "设备已断开");
            return;
        }

        if (DeviceConnType.NSCONNECTOR_V100 == controller.getDeviceConnParams().getConnectType()) {
            this.printScriptdata(bill);
        } else {
            this.printStrdata(bill);
        }
    }

    // 按联直接打印字符串
    private void printStrdata(final String[] bill) {
        // Each bill line needs at least two characters, or charAt/substring throws and printing
        // reports false. A first character of '0' puts the text in all three copies. A second
        // character of '1', '2' or '3' picks one copy and marks it for printing, appending the
        // text, or prepending it when the first character is '1'. For
        // {"00Header","11Title","21Foot"}, copy 1 is "Title\nHeader\nFoot\n", and copies 2 and 3
        // are not printed because no line marks them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DeviceManager.DeviceConnState.CONNECTED != controller.getDeviceConnState()) {// 设备连接状态
                        ICallBack.onReceiveError("05", 4, "设备已断开");
                        return;
                    }

                    // Printer state is checked before any text is sent; busy, out of paper and
                    // overheated each show a message on the device and report false.
                    PrinterStatus printerStatus = controller.getPrintStatus();
                    if (printerStatus.equals(PrinterStatus.BUSY)) {// 打印机忙
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机忙", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    } else if (printerStatus.equals(PrinterStatus.OUTOF_PAPER)) {// 纸张用完
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机缺纸", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    } else if (printerStatus.equals(PrinterStatus.HEAT_LIMITED)) {
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机温度过高", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    }

                    String strPaybill1 = "";
                    String strPaybill2 = "";
                    String strPaybill3 = "";
                    int i,nFlag1 = 0,nFlag2 = 0,nFlag3 = 0;
                    for (i = 0; i < bill.length; i++) {
                        if (bill[i].charAt(0) == '0') {
                            strPaybill1 += (bill[i].substring(2) + "\n");
                            strPaybill2 += (bill[i].substring(2) + "\n");
                            strPaybill3 += (bill[i].substring(2) + "\n");
                        }
                    }
                    for(i = 0; i < bill.length; i++)
                    {
                        if(bill[i].charAt(1) == '1') {
                            nFlag1 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill1;
                                strPaybill1 = (bill[i].substring(2) + "\n");
                                strPaybill1 = strPaybill1 + tmp;
                            } else {
                                strPaybill1 += (bill[i].substring(2) + "\n");
                            }
                        }
                        else if(bill[i].charAt(1) == '2') {
                            nFlag2 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill2;
                                strPaybill2 = (bill[i].substring(2) + "\n");
                                strPaybill2 = strPaybill2 + tmp;
                            } else {
                                strPaybill2 += (bill[i].substring(2) + "\n");
                            }
                        }
                        else if(bill[i].charAt(1) == '3') {
                            nFlag3 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill3;
                                strPaybill3 = (bill[i].substring(2) + "\n");
                                strPaybill3 = strPaybill3 + tmp;
                            } else {
                                strPaybill3 += (bill[i].substring(2) + "\n");
                            }
                        }
                    }

                    // Each marked copy goes out as its own printString call, in the order 1, 2, 3.
                    if(strPaybill1.length() > 0 && nFlag1 == 1)
                    {
                        controller.printString(strPaybill1);
                    }

                    if(strPaybill2.length() > 0 && nFlag2 == 1)
                    {
                        controller.printString(strPaybill2);
                    }

                    if(strPaybill3.length() > 0 && nFlag3 == 1)
                    {
                        controller.printString(strPaybill3);
                    }

                    ICallBack.onReceivePrintOver(true);
                }
                catch (Exception ex) {
                    ICallBack.onReceivePrintOver(false);
                }
            }
        }).start();
    }

    // 脚本解释打印
    private void printScriptdata(final String[] bill) {
        // Groups the bill lines into copies exactly as printStrdata does, but joins the marked
        // copies into one script and prints it with a single printString call. The script starts
        // with fixed header directives and ends with a feed directive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DeviceManager.DeviceConnState.CONNECTED != controller.getDeviceConnState()) {// 设备连接状态
                        ICallBack.onReceiveError("05", 4, "设备已断开");
                        return;
                    }

                    PrinterStatus printerStatus = controller.getPrintStatus();
                    if (printerStatus.equals(PrinterStatus.BUSY)) {// 打印机忙
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机忙", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    } else if (printerStatus.equals(PrinterStatus.OUTOF_PAPER)) {// 纸张用完
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机缺纸", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    } else if (printerStatus.equals(PrinterStatus.HEAT_LIMITED)) {
                        controller.clearScreen();
                        controller.showMessageWithinTime("打印机温度过高", 0);
                        ICallBack.onReceivePrintOver(false);
                        return;
                    }

                    String strPaybill1 = "";
                    String strPaybill2 = "";
                    String strPaybill3 = "";
                    int i,nFlag1 = 0,nFlag2 = 0,nFlag3 = 0;
                    for (i = 0; i < bill.length; i++) {
                        if (bill[i].charAt(0) == '0') {
                            strPaybill1 += (bill[i].substring(2) + "\n");
                            strPaybill2 += (bill[i].substring(2) + "\n");
                            strPaybill3 += (bill[i].substring(2) + "\n");
                        }
                    }
                    for(i = 0; i < bill.length; i++)
                    {
                        if(bill[i].charAt(1) == '1') {
                            nFlag1 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill1;
                                strPaybill1 = (bill[i].substring(2) + "\n");
                                strPaybill1 = strPaybill1 + tmp;
                            } else {
                                strPaybill1 += (bill[i].substring(2) + "\n");
                            }
                        }
                        else if(bill[i].charAt(1) == '2') {
                            nFlag2 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill2;
                                strPaybill2 = (bill[i].substring(2) + "\n");
                                strPaybill2 = strPaybill2 + tmp;
                            } else {
                                strPaybill2 += (bill[i].substring(2) + "\n");
                            }
                        }
                        else if(bill[i].charAt(1) == '3') {
                            nFlag3 = 1;
                            if (bill[i].charAt(0) == '1') {
                                String tmp = strPaybill3;
                                strPaybill3 = (bill[i].substring(2) + "\n");
                                strPaybill3 = strPaybill3 + tmp;
                            } else {
                                strPaybill3 += (bill[i].substring(2) + "\n");
                            }
                        }
                    }

                    StringBuffer script = new StringBuffer();
                    String style = "*text l ";

                    script.append("!asc n\n!hz n\n");
                    script.append("!yspace 8\n");

                    String[] split;
                    String printValue = "";
                    if(strPaybill1.length() > 0 && nFlag1 == 1)
                    {
                        printValue = printValue + strPaybill1;
                    }
                    if(strPaybill2.length() > 0 && nFlag2 == 1)
                    {
                        printValue = printValue + strPaybill2;
                    }
                    if(strPaybill3.length() > 0 && nFlag3 == 1)
                    {
                        printValue = printValue + strPaybill3;
                    }
                    // split drops trailing empty strings, so the final newline adds no extra text
                    // line; an empty printValue still gives one "*text l " line, because splitting
                    // "" yields one empty element.
                    split = printValue.split("\n");
                    for (String str : split) {
                        script.append(style + str + "\n");
                    }

                    script.append("*feedline 2\n");

                    System.out.println(script.toString());
                    controller.printString(script.toString());
                    ICallBack.onReceivePrintOver(true);

                } catch (Exception ex) {
                    ICallBack.onReceivePrintOver(false);
                }
            }
        }).start();
    }

    // MAC数据加密
    public void doMacDataEnc(final byte[] bytArrRandom,
                             final byte[] bytArrMacData) {

        // Runs on a new thread. It builds a working key from index 0 and the given random bytes
        // and computes the MAC over the data, then reports the first 8 bytes of the MAC and of the
        // KSN as 16 hex characters each. Any failure, including a MAC or KSN shorter than 8 bytes,
        // reports error "01" with type 8.
        new Thread(new Runnable() {
            public void run() {
                byte[] macBytes = new byte[8];
                byte[] ksnBytes = new byte[8];
                WorkingKey wk;
                try {
                    wk = new WorkingKey(0, bytArrRandom);
                    MacResult mac = controller.caculateMac(wk, bytArrMacData);
                    System.arraycopy(mac.getMac(), 0, macBytes, 0, 8);
                    System.arraycopy(mac.getKsn(), 0, ksnBytes, 0, 8);
                } catch (Exception e) {
                    ICallBack.onReceiveError("01", 8, "MAC计算失败");
                    return;
                }
                ICallBack.onReceiveMacDataEnc(ISOUtils.hexString(macBytes), ISOUtils.hexString(ksnBytes));
            }
        }).start();
    }

    // 启动EMV
    public void emvStart(int intPosType, final int intTransType,
                         final String strAuthorizedAmount,
                         final String strOtherAmount, String strDate, String strTime,
                         boolean blnIsStdPBOC, final int intTimeOut) {
        // Starts the EMV transaction on a new thread with the two amounts and the timeout; this
        // method makes no callback itself.
        new Thread(new Runnable() {
            public void run() {

                controller.emvTransStart(strAuthorizedAmount, strOtherAmount, intTimeOut);
            }
        }).start();
    }

    // EMV二次授权请求
    public void emvOnlineDataProcess(int intPosType,
                                     final String strField55, int intTimeOut) {
        // Hands the field 55 data to the controller's second authorization on a new thread.
        new Thread(new Runnable() {
            public void run() {

                controller.emvSecondAuth(strField55);
            }
        }).start();
    }

    // 中止EMV
    public void emvStop() {
        // Runs on the caller's thread and lets exceptions reach the caller.
        controller.emvStop();
    }

    // EMV参数管理
    public void updateParam(int nType, byte[] Param) {

        // Type 0 passes the whole Param to addAid. Any other type reads the CAPK fields from Param
        // as TLV data and calls addCapk. Param must contain tag 9F22, because a missing tag gives
        // an empty array and keyIndex[0] then throws to the caller.
        if (nType == 0) {
            controller.addAid(Param);
        } else {
            String validityDay = "";
            // 获取RID
            byte[] tag = { (byte) 0x9F, 0x06 };
            byte[] rid = getByteByTag(tag, Param);

            // 获取keyindex
            tag = new byte[] { (byte) 0x9F, 0x22 };
            byte[] keyIndex = getByteByTag(tag, Param);

            // 获取validityDate
            tag = new byte[] { (byte) 0xDF, 0x05 };
            byte[] validityDate = getByteByTag(tag, Param);

            // 获取模长度
            tag = new byte[] { (byte) 0xDF, 0x02 };
            byte[] modulus = getByteByTag(tag, Param);

            // 获取公钥指数
            tag = new byte[] { (byte) 0xDF, 0x04 };
            byte[] exponent = getByteByTag(tag, Param);

            // 获取公钥hash
            tag = new byte[] { (byte) 0xDF, 0x03 };
            byte[] hash = getByteByTag(tag, Param);

            // A 4-byte validity date is passed as 8 hex characters; any other length is decoded as
            // GB2312 text, and a decode failure leaves it empty.
            if (validityDate.length == 4) {
                validityDay = ISOUtils.hexString(validityDate);
            } else {
                try {
                    validityDay = new String(validityDate, "GB2312");
                } catch (Exception e) {

                }
            }
            // The key index is read as unsigned, so 0x80 becomes 128 and not -128.
            int nKeyIndex = keyIndex[0] & 0xFF;
            controller.addCapk(rid, modulus, hash, exponent, validityDay,
                    nKeyIndex);
        }
    }

    /**
     * Walks the TLV data from the start and returns the value of the first matching tag, or an
     * empty array if none match. A first tag byte whose low four bits are all set, such as 0x9F or
     * 0xDF, starts a two-byte tag; otherwise the second byte counts as 0. A length byte with the
     * high bit set gives, in its low four bits, the number of big-endian length bytes that follow.
     * So 81 90 gives 144, and 82 01 00 gives 256. Truncated data, or more than three length bytes,
     * throws ArrayIndexOutOfBoundsException.
     */
    private byte[] getByteByTag(byte[] tag, byte[] value) {
        byte[] tagName = new byte[2];
        byte[] valueLen = new byte[3];

        int j, nValueLen;
        int nLen = 0;
        int nCount = value.length;
        int nIndex = 0;
        while (nIndex < nCount) {
            tagName[0] = value[nIndex++];
            if ((tagName[0] & 0x0F) == 0x0F)
            {
                tagName[1] = value[nIndex++];
            } else {
                tagName[1] = 0;
            }
            valueLen[0] = value[nIndex++];
            nValueLen = valueLen[0] & 0x80;
            // 最高位为1时为长格式,低4位为后续长度字节数
            if (nValueLen != 0) {
                nLen = 0;
                nValueLen = valueLen[0] & 0x0F;
                for (j = 0; j < nValueLen; j++) {
                    valueLen[j] = value[nIndex++];
                    Log.d("test", ISOUtils.hexString(valueLen));
                    nLen *= 0x100;
                    nLen += valueLen[j] & 0xff;
                }
                nValueLen = nLen;
            } else {
                nValueLen = valueLen[0] & 0xff;
            }

            byte[] tagValue = new byte[nValueLen];
            System.arraycopy(value, nIndex, tagValue, 0, nValueLen);
            nIndex += nValueLen;
            // A one-byte search tag matches on the first tag byte alone.
            if (tag.length == 2) {
                if (tagName[0] == tag[0] && tagName[1] == tag[1])
                    return tagValue;
            } else {
                if (tagName[0] == tag[0])
                    return tagValue;
            }
        }
        return new byte[0];
    }

    /**
     * Status 0 with step 0 reports the EMV start result, and step 1 reports the online result; any
     * other step makes no callback. Status 14 reports a cardholder cancel. Every other status
     * reports error "01", with strPAN used as the message text. The data bytes are passed on as
     * hex.
     */
    public void emvTransFunction(int nStep, int nStatus, String strEncTracks2,
                                 String strEncPin, String strRandomNum, String strPAN, String strSerNO, byte[] data,
                                 String strExpDate) {
        if (nStatus == 0) {
            if (nStep == 0) {
                ICallBack.onReceiveEMVStartResult(strChipCode, strTerminalNum,
                        strEncTracks2, strEncPin, strRandomNum, strPAN,
                        strSerNO, ISOUtils.hexString(data), strExpDate);

                // Set after the callback so that a later getEncPin builds its PAN block from the
                // EMV card number.
                acctNo = strPAN;
            } else if (nStep == 1) {
                ICallBack.onReceiveEMVOnlineDataProcessResult(ISOUtils.hexString(data),
                        strSerNO);
            }
        } else if (nStatus == 14) {
            ICallBack.onReceiveError("0E", 10, "持卡人按了取消");
        } else {
            ICallBack.onReceiveError("01", 10, strPAN);
        }
    }

    /**
     * Resets the controller on a new thread and reports whether the reset threw.
     */
    public void cancelCheckCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.reset();
                    ICallBack.onReceiveCancelResult(true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    ICallBack.onReceiveCancelResult(false);
                }
            }
        }).start();
    }

    /**
     * Works only when the controller is the K21 implementation; otherwise nothing happens and the
     * listener is never called.
     */
    @SuppressWarnings("rawtypes")
    public void startScan(long timeout, TimeUnit timeunit,
                          ScannerListener listener) {
        if (controller instanceof K21DeviceControllerImpl) {
            ((K21DeviceControllerImpl) controller).startScan(timeout,
                    timeunit, listener);
        }
    }

    /**
     * Like startScan, it has an effect only on the K21 controller.
     */
    public void stopScan() {
        if (controller instanceof K21DeviceControllerImpl) {
            ((K21DeviceControllerImpl) controller).stopScan();
        }
    }

}
