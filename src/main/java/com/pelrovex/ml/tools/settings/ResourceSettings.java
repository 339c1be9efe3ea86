/*
 * Holds the path used for image uploads. Lombok @Data generates its accessors, equals, hashCode
 * and toString.
 */
package com.pelrovex.ml.tools.settings;

import lombok.Data;

@Data
public class ResourceSettings {

    private String uploadImagePath;
}
