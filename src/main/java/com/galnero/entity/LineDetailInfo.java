/*
 * Adds a company id and the list of dated LineScheduleInfo departures to the base line record.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 线路详情
 */
public class LineDetailInfo extends LineInfo implements Serializable {

    /**
     * A fixed serial version lets serialized instances still be read after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 公司ID
     */
    public long companyId = 0;
    /**
     * 发车排期
     */
    public List<LineScheduleInfo> scheduleList;
}
