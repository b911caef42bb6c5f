/*
 * Serializable holder for an enterprise id, name and an integer payValid code.
 */
package com.galnero.entity;

import java.io.Serializable;

public class EnterpriseInfo implements Serializable {
    public String id;
    public String name;
    public int payValid;

}
