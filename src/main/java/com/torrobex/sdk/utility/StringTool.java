/*
 * String helpers for version names, emptiness checks, email matching and random digit strings used
 * to name SDK threads.
 */
package com.torrobex.sdk.utility;

import com.torrobex.sdk.I2WConstants;

import java.util.Random;

public class StringTool {

    public static String convertToVersionName(int version) {

        // The version is packed as major*10000000 + minor*10000 + build; 10020003 gives "1.2.3",
        // since integer division already floors.
        int BUILD_VERSION = version % 10000;
        int MINOR_VERSION = (int) Math.floor(version % 10000000 / 10000);
        int MAJOR_VERSION = (int) Math.floor(version / 10000000);

        return String.format("%d.%d.%d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
    }

    public static boolean isNullEmpty(String str) {

        // The literal text "null" also counts as empty.
        return str == null || str.length() == 0 || str.equals("null");
    }

    public static boolean isRegularEmail(String str) {

        if (str == null) {
            return false;
        }

        return str.matches("^[_a-zA-Z0-9-]+([.][_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)*$");
    }

    public static String getRandomThreadName() {

        return I2WConstants.I2W_PRE_THEAD_NAME + getRandomNumber(5);
    }

    public static String getRandomNumber(int length) {

        String randomNumber = "";
        Random randomG = new Random();
        // Each digit is 0 to 9 and leading zeros are kept; a length of 0 returns "".
        for (int i = 0; i < length; ++i) {
            randomNumber += randomG.nextInt(10);
        }

        return randomNumber;
    }
}
