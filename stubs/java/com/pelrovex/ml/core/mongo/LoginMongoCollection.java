// Stand-in for the maker's shared library enum com.pelrovex.ml.core.mongo.LoginMongoCollection: collections of the login database.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.dao.system.login.AccountEntity;

public enum LoginMongoCollection implements MxMongoCollection {
    ACCOUNT(AccountEntity.class);

    private final Class<?> documentClass;

    LoginMongoCollection(Class<?> documentClass) {
        this.documentClass = documentClass;
    }

    @Override
    public String collection() {
        return name();
    }

    @Override
    public Class<?> documentClass() {
        return documentClass;
    }
}
