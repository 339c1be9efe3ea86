// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.MongoSettings: where a MongoDB is and how to log in (empty username: no credentials).
package com.pelrovex.ml.core.settings;

import com.mongodb.ServerAddress;

import java.util.List;

import lombok.Data;

@Data
public class MongoSettings {
    private List<ServerAddress> endpoints;
    private String username;
    private String password;
}
