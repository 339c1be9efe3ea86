/*
 * Empty Guice singleton with no fields or methods; one instance per injector.
 */
package com.pelrovex.ml.tools.controller;

import com.google.inject.Singleton;

@Singleton
public class ConfigController {
}
