package com.galnero.methods.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音, backed by pinyin4j. Each Chinese character becomes one PINYIN token whose target is
 * its first reading in upper case without tone (ü written as V). A run of Latin-1 characters
 * becomes one LATIN token, whitespace splits tokens and is dropped, and any other character is an
 * UNKNOWN token of its own.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final HanyuPinyinOutputFormat format;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /**
         * 原始字符
         */
        public String source;
        /**
         * 转换后的拼音; equals source for LATIN and UNKNOWN tokens
         */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addLatinToken(tokens, latin);
            } else if (c < 256) {
                latin.append(c);
            } else {
                addLatinToken(tokens, latin);
                String pinyin = toPinyin(c);
                String source = String.valueOf(c);
                if (pinyin != null) {
                    tokens.add(new Token(Token.PINYIN, source, pinyin));
                } else {
                    tokens.add(new Token(Token.UNKNOWN, source, source));
                }
            }
        }
        addLatinToken(tokens, latin);
        return tokens;
    }

    private static void addLatinToken(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String text = latin.toString();
            tokens.add(new Token(Token.LATIN, text, text));
            latin.setLength(0);
        }
    }

    /**
     * First reading of c, or null when c is not a Chinese character.
     */
    private String toPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }
}
