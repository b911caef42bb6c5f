/*
 * Re-exposes the common ResultData in this package, forwarding all constructor arguments
 * unchanged.
 */
package com.galnero.network.parser;

public class ResultData extends com.galnero.common.network.ResultData {

    public ResultData(int code, Object parser, String dataStr) {
        super(code, parser, dataStr);
    }
}
