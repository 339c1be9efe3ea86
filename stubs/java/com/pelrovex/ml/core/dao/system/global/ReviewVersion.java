// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.global.ReviewVersion: the client version under store review, per platform.
package com.pelrovex.ml.core.dao.system.global;

import lombok.Data;

@Data
public class ReviewVersion {
    private String platform;
    private String version;
}
