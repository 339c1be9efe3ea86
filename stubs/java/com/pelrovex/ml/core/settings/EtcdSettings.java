// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.EtcdSettings: where etcd is.
package com.pelrovex.ml.core.settings;

import java.util.List;

import lombok.Data;

@Data
public class EtcdSettings {
    /** e.g. http://127.0.0.1:2379 */
    private List<String> endpoints;
}
