/*
 * Holds the actual server id that others merge into, plus the set of actual server ids to merge.
 * Lombok builds it through a builder class named Builder, and Jackson deserializes it through that
 * builder.
 */
package com.pelrovex.ml.tools.settings;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.extern.jackson.Jacksonized;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder(builderClassName = "Builder")
@Jacksonized
@FieldDefaults(level = AccessLevel.PRIVATE)
public class MergeSettings {
    int actualServerId;
    @Singular
    Set<Integer> mergeActualServerIds;
}
