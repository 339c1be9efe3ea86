/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrovex.ml.tools.utils;

public class HttpFormUtil {
}
