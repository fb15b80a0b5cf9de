package com.symetix.neoapplib.utils;

/**
 * The HTTP method of a request; toString gives the method's name.
 */
public enum HttpReqType {
    GET,
    POST
}
