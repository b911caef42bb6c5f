/*
 * Receives a login's outcome, either an authorization code or an error description.
 */
package com.galnero.third.login;

public interface LoginResultListener {
    void loginResultSuccess(String code);

    void loginResultFailure(String errorDesc);
}
