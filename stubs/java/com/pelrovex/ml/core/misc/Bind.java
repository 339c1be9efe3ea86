// Stand-in for the maker's shared library class com.pelrovex.ml.core.misc.Bind: whether created props are bound to the player.
package com.pelrovex.ml.core.misc;

public enum Bind {
    BIND
}
