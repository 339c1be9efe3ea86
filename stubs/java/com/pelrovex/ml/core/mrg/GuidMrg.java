// Stand-in for the maker's shared library interface com.pelrovex.ml.core.mrg.GuidMrg: source of unique ids.
package com.pelrovex.ml.core.mrg;

public interface GuidMrg {
    long nextGuid();
}
