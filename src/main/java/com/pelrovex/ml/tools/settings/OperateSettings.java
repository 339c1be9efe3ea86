/*
 * Holds an app key, a secret key and a debug token key as strings. The getters are public but the
 * setters are private, so other classes can read these values but cannot change them through this
 * class.
 */
package com.pelrovex.ml.tools.settings;

public class OperateSettings {
    private String appKey;
    private String secretKey;
    private String debugTokenKey;

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getDebugTokenKey() {
        return debugTokenKey;
    }

    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    private void setDebugTokenKey(String debugTokenKey) {
        this.debugTokenKey = debugTokenKey;
    }
}
