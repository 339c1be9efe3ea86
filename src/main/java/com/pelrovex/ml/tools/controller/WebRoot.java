/*
 * Declares an empty interface with no methods or constants.
 */
package com.pelrovex.ml.tools.controller;

public interface WebRoot {
}
