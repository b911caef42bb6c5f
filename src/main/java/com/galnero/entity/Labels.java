/*
 * Holds one line label as a type string and a content string. It is Serializable so it can sit
 * inside serializable line records.
 */
package com.galnero.entity;

import java.io.Serializable;

public class Labels implements Serializable {
    public String labelType;
    public String labelContent;
}
