package com.galnero.common.network;

/**
 * Base type of the reply parsers held by ResultData.
 */
public abstract class JsonParser {
}
