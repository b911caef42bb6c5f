/*
 * Wraps an Intent so that extras missing from it are read from the query parameters of its data
 * Uri, such as a link that opens a screen with "?id=42". The constructor copies the intent into
 * this object and also keeps the original in proxyIntent, and every getter reads from proxyIntent.
 * The numeric and boolean getters treat a value equal to the supplied default as missing. So an
 * extra explicitly set to the default can still be replaced by a query parameter with the same
 * name.
 */
package com.galnero.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 处理Intent，extra缺失时从data的query参数中读取
 */
public class SchemeIntent extends Intent{

    /**
     * Holds the wrapped intent; getData and every getter read from it rather than from the copied
     * state.
     */
    public Intent proxyIntent;
    public SchemeIntent(Intent intent) {
        super(intent);
        proxyIntent = intent;
    }
    

    @Override
    public Uri getData() {
        return proxyIntent.getData();
    }

    @Override
    public String getStringExtra(String name) {
        String value = proxyIntent.getStringExtra(name);
        // Falls back only when the extra is absent (null); an empty-string extra is returned as
        // is.
        if(value == null){
            Uri uri = getData();
            if(uri != null){
                value = uri.getQueryParameter(name);
            }
        }
        return value;
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        int value = proxyIntent.getIntExtra(name, defaultValue);
        if(value == defaultValue){
            Uri uri = getData();
            if(uri != null){
                String string = uri.getQueryParameter(name);
                if(!TextUtils.isEmpty(string)){
                    try {
                        value = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        value = defaultValue;
                    }
                }
            }
        }
        return value;
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        double value = proxyIntent.getDoubleExtra(name, defaultValue);
        // Uses ==, so a NaN default never matches and never falls back to the query.
        if(value == defaultValue){
            Uri uri = getData();
            if(uri != null){
                String string = uri.getQueryParameter(name);
                if(!TextUtils.isEmpty(string)){
                    try {
                        value = Double.parseDouble(string);
                    } catch (NumberFormatException e) {
                        value = defaultValue;
                    }
                }
            }
        }
        return value;
    }

    @Override
    public float getFloatExtra(String name, float defaultValue) {
        float value = proxyIntent.getFloatExtra(name, defaultValue);
        // Same rule as the double getter: equal to the default means missing, and a NaN default
        // never falls back.
        if(value == defaultValue){
            Uri uri = getData();
            if(uri != null){
                String string = uri.getQueryParameter(name);
                if(!TextUtils.isEmpty(string)){
                    try {
                        value = Float.parseFloat(string);
                    } catch (NumberFormatException e) {
                        value = defaultValue;
                    }
                }
            }
        }
        return value;
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        long value = proxyIntent.getLongExtra(name, defaultValue);
        // Uses the same fallback as the int getter. A value that does not fit in a long, or is not
        // a number, returns the default.
        if(value == defaultValue){
            Uri uri = getData();
            if(uri != null){
                String string = uri.getQueryParameter(name);
                if(!TextUtils.isEmpty(string)){
                    try {
                        value = Long.parseLong(string);
                    } catch (NumberFormatException e) {
                        value = defaultValue;
                    }
                }
            }
        }
        return value;
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        boolean value = proxyIntent.getBooleanExtra(name, defaultValue);
        // parseBoolean gives true only for "true" in any case. With default true, a query value
        // like "no" or "1" therefore turns the result false.
        if(value == defaultValue){
            Uri uri = getData();
            if(uri != null){
                String string = uri.getQueryParameter(name);
                if(!TextUtils.isEmpty(string)){
                    value = Boolean.parseBoolean(string);
                }
            }
        }
        return value;
    }
}
