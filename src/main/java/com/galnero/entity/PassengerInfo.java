/*
 * Serializable passenger record with id, name, ID card number and phone, all set by the only
 * constructor and public afterwards.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 常用乘客
 */
public class PassengerInfo implements Serializable {
    public long id;
    public String name;
    public String idCard;
    public String phone;

    public PassengerInfo(long id, String name, String idCard, String phone) {
        this.id = id;
        this.name = name;
        this.idCard = idCard;
        this.phone = phone;
    }
}
