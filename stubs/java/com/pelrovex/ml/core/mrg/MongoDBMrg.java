// Stand-in for the maker's shared library class com.pelrovex.ml.core.mrg.MongoDBMrg: a reactive MongoDB client with the game's POJO codecs.
package com.pelrovex.ml.core.mrg;

import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.MxMongoCollection;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.reactivestreams.client.MongoClient;
import com.mongodb.reactivestreams.client.MongoClients;
import com.mongodb.reactivestreams.client.MongoCollection;
import com.mongodb.reactivestreams.client.MongoDatabase;

import de.bild.codec.PojoCodecProvider;

import org.bson.codecs.configuration.CodecRegistries;

public abstract class MongoDBMrg {

    private static final String DAO_PACKAGE = "com.pelrovex.ml.core.dao";

    private final MongoClient client;

    protected MongoDBMrg(MongoSettings settings) {
        PojoCodecProvider.Builder pojoCodecBuilder = PojoCodecProvider.builder().registerPackages(DAO_PACKAGE);
        codecRegistry(pojoCodecBuilder);
        MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyToClusterSettings(cluster -> cluster.hosts(settings.getEndpoints()))
                .codecRegistry(CodecRegistries.fromRegistries(MongoClientSettings.getDefaultCodecRegistry(),
                        CodecRegistries.fromProviders(pojoCodecBuilder.build())));
        if (settings.getUsername() != null && !settings.getUsername().isEmpty()) {
            builder.credential(MongoCredential.createCredential(settings.getUsername(), "admin",
                    settings.getPassword() == null ? new char[0] : settings.getPassword().toCharArray()));
        }
        client = MongoClients.create(builder.build());
        createIndex();
    }

    protected abstract void createIndex();

    protected abstract void codecRegistry(PojoCodecProvider.Builder pojoCodecBuilder);

    public <T> MongoCollection<T> getGlobal(MxMongoCollection collection, Class<T> documentClass) {
        return getMongoDatabase(GameMongoDatabase.getGlobalDatabaseName(App.current()))
                .getCollection(collection.collection(), documentClass);
    }

    public MongoDatabase getMongoDatabase(String name) {
        return client.getDatabase(name);
    }

    public MongoClient getClient() {
        return client;
    }
}
