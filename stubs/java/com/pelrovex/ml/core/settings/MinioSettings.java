// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.MinioSettings: here the local folder that holds the buckets.
package com.pelrovex.ml.core.settings;

import lombok.Data;

@Data
public class MinioSettings {
    private String root;
}
