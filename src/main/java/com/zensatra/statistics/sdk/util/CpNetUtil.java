/*
 * Declares a public class with no fields or methods.
 */
package com.zensatra.statistics.sdk.util;

public class CpNetUtil {
}
