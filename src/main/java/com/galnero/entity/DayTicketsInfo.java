/*
 * Serializable summary of day tickets: total days, total count and the ticket list.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class DayTicketsInfo implements Serializable {

	public int totalDay;
    public int totalCount;

    public List<ValidLineInfo> ticketList;

}
