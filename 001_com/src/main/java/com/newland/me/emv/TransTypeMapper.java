/*
 * Maps an input transaction-type code to a standard code: 96, 98 and 99 become 33, 34 and 35, 9
 * becomes 0, sixteen other listed codes become 1, and any other code throws
 * IllegalArgumentException.
 */
package com.newland.me.emv;

public class TransTypeMapper {

    public static Integer mapTransType(int transType) {

        // Starting value, which only case 9 keeps, since it breaks without assigning.
        Integer stdTransType = 0;

        switch (transType) {
            case 0:
                stdTransType = 1;
                break;
            case 2:
                stdTransType = 1;
                break;
            case 3:
                stdTransType = 1;
                break;
            case 4:
                stdTransType = 1;
                break;
            case 5:
                stdTransType = 1;
                break;
            case 6:
                stdTransType = 1;
                break;
            case 7:
                stdTransType = 1;
                break;
            case 8:
                stdTransType = 1;
                break;
            case 9:
                break;
            case 32:
                stdTransType = 1;
                break;
            case 34:
                stdTransType = 1;
                break;
            case 35:
                stdTransType = 1;
                break;
            case 36:
                stdTransType = 1;
                break;
            case 48:
                stdTransType = 1;
                break;
            case 50:
                stdTransType = 1;
                break;
            case 51:
                stdTransType = 1;
                break;
            // The three codes from 96 up each get their own result instead of 1.
            case 96:
                stdTransType = 33;
                break;
            case 98:
                stdTransType = 34;
                break;
            case 99:
                stdTransType = 35;
                break;
            default:
                // An unlisted code such as 1 or 10 stops here instead of returning a default.
                throw new IllegalArgumentException("不正确的交易类型码!");
        }
        return stdTransType;
    }
}
