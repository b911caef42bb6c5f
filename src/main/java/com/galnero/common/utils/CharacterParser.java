package com.galnero.common.utils;

import com.galnero.methods.pinyin.HanziToPinyin;

import java.util.ArrayList;

/**
 * 汉字转拼音，用于按拼音匹配搜索关键字
 */
public class CharacterParser {

    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
    }

    /**
     * Each Chinese character becomes its lower-case pinyin and other characters stay as they are,
     * e.g. "科技园A座" gives "kejiyuanA座"; whitespace is dropped.
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chs);
        for (HanziToPinyin.Token token : tokens) {
            if (token.type == HanziToPinyin.Token.PINYIN) {
                buffer.append(token.target.toLowerCase());
            } else {
                buffer.append(token.source);
            }
        }
        return buffer.toString();
    }

    /**
     * How many leading characters of chs it takes for their spelling to reach sellingLength
     * letters, e.g. 2 for "科技园" and 4 ("keji"); all of chs when its whole spelling is shorter.
     */
    public int getSellingPrefixEnd(String chs, int sellingLength) {
        for (int i = 1; i <= chs.length(); i++) {
            if (getSelling(chs.substring(0, i)).length() >= sellingLength) {
                return i;
            }
        }
        return chs.length();
    }
}
