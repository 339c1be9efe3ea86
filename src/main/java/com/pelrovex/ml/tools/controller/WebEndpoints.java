/*
 * Holds the set of endpoint groups bound through Guice, or an empty set when none are bound.
 */
package com.pelrovex.ml.tools.controller;

import com.google.inject.Inject;

import io.javalin.apibuilder.EndpointGroup;

import java.util.Collections;
import java.util.Set;

public class WebEndpoints {
    /**
     * optional=true leaves the empty default in place when no Set binding exists.
     */
    @Inject(optional = true)
    private final Set<EndpointGroup> allEndpoints = Collections.emptySet();

    public Set<EndpointGroup> getEndpoints() {
        return allEndpoints;
    }
}
