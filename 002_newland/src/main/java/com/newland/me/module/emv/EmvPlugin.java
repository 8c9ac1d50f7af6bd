package com.newland.me.module.emv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EMV流程的步骤，控制器按步骤列表依次执行
 */
public enum EmvPlugin {
    START, SELECT_AID, READ_CARD, CARDHOLDER_VERIFY, ACTION_ANALYSIS, EXTRA_CONFIRM, ONLINE, SECOND_ISSUANCE, FINISHED;

    /**
     * 步骤列表中本步骤之后的一步，没有时为null
     */
    public EmvPlugin next(List<EmvPlugin> steps) {
        int index = steps.indexOf(this);
        return index >= 0 && index + 1 < steps.size() ? steps.get(index + 1) : null;
    }

    /** 开始、读卡（确认）、行为分析 */
    public static List<EmvPlugin> defaultSteps() {
        return new ArrayList<EmvPlugin>(Arrays.asList(START, READ_CARD, ACTION_ANALYSIS));
    }

    /** 开始、读卡（确认），用于读取账户信息 */
    public static List<EmvPlugin> forAccountInfo() {
        return new ArrayList<EmvPlugin>(Arrays.asList(START, READ_CARD));
    }

    /** 开始、行为分析，用于交易 */
    public static List<EmvPlugin> forTransaction() {
        return new ArrayList<EmvPlugin>(Arrays.asList(START, ACTION_ANALYSIS));
    }
}
