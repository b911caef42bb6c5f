/*
 * Stand-in for the app maker's native signer com.dadabus.encryptkey.EncryptKeyUtil (plain).
 * It invents no key and imitates no signing algorithm: the sign is always an empty string.
 */
package com.dadabus.encryptkey;

public class EncryptKeyUtil {

    public static String encryptKey(int env, String mobile, String code) {
        return "";
    }
}
