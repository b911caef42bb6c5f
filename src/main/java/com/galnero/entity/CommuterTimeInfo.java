/*
 * Plain holder pairing an integer type code with a start time string.
 */
package com.galnero.entity;

public class CommuterTimeInfo {
	public int type;
	public String startTime;
}
