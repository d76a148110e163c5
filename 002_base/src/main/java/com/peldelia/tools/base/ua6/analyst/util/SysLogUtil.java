/*
 * Empty utility class with no fields or methods.
 */
package com.peldelia.tools.base.ua6.analyst.util;

public class SysLogUtil {
}
