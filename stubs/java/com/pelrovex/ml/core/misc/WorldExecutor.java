// Stand-in for the maker's shared library class com.pelrovex.ml.core.misc.WorldExecutor: runs tasks on the world (logic) thread.
package com.pelrovex.ml.core.misc;

import java.util.concurrent.Executor;

@FunctionalInterface
public interface WorldExecutor extends Executor {
}
