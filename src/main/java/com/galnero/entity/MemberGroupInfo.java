/*
 * Holds a member group's id, name, icon and tag, all as strings, with no logic.
 */
package com.galnero.entity;

public class MemberGroupInfo {
    public String groupId;
    public String groupName;
    public String groupIcon;
    public String groupTag;
}
