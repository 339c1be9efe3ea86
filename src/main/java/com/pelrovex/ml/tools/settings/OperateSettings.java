package com.pelrovex.ml.tools.settings;

public class OperateSettings {
    private String appKey;
    private String secretKey;

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
