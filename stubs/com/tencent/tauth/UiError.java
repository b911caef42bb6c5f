/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError (plain, used as a type only).
 */
package com.tencent.tauth;

public class UiError {
}
