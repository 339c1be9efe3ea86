// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.Profile: loads a HOCON file with an optional named profile block.
package com.pelrovex.ml.core.settings;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;

public final class Profile {

    /** The file's config; when env names a block of the file, that block overrides the root. */
    public static Config getProfile(File file, String env) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("config file not found: " + file.getAbsolutePath());
        }
        Config root = ConfigFactory.parseFile(file);
        if (env != null && !env.isEmpty() && root.hasPath(env)) {
            root = root.getConfig(env).withFallback(root);
        }
        return root.resolve();
    }

    /** Sets this process up for the host; nothing in these tools reads the host's addresses, so it does nothing here. */
    public static void setupHost(HostSettings host) {
    }
}
