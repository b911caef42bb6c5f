/*
 * Describes one line type for display: its name, link and lineType code, how the start and end
 * points are shown, and the labels for the outbound and return directions. It is plain
 * Serializable data.
 */
package com.galnero.entity;

import java.io.Serializable;

public class LineTypeInfo implements Serializable {

    public String name;
    public String url;
    public int lineType;

    /*上车点出现 途径站/自由上/路线*/
    public int startShowType;
    /*下车点出现 途径站/自由上/路线*/
    public int endShowType;

    /*出发点 */
    public String startLabel;
    /*目的地 */
    public String endLabel;

    /*返回时出发点 */
    public String reverseStartLabel;
    /*返回时目的地 */
    public String reverseEndLabel;
}
