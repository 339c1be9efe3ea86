/*
 * Runtime-retained annotation that marks a handler class with the single OperateActivityType it
 * handles, so reflection can read it.
 */
package com.pelrovex.ml.tools.activity;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Activity {

    OperateActivityType value();
}
