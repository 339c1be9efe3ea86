// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.HostSettings: this machine's inner and outer address.
package com.pelrovex.ml.core.settings;

import lombok.Data;

@Data
public class HostSettings {
    private String innerIp;
    private String outerIp;
}
