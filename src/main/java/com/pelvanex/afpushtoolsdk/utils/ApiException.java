package com.pelvanex.afpushtoolsdk.utils;

/**
 * The checked exception ApiManager's token server calls declare.
 */
public class ApiException extends Exception {
}
