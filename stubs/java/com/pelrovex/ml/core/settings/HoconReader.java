// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.HoconReader: binds a HOCON config to a settings bean.
package com.pelrovex.ml.core.settings;

import com.pelrovex.operate.json.Json;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigRenderOptions;

public final class HoconReader {

    public static <T> T from(Config config, Class<T> type) {
        return Json.from(config.root().render(ConfigRenderOptions.concise()), type);
    }
}
