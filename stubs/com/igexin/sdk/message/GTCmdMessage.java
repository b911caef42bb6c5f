/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (plain, used as a type only).
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
