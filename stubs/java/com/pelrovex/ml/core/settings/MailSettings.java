// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.MailSettings: the SMTP server mail is sent through.
package com.pelrovex.ml.core.settings;

import lombok.Data;

@Data
public class MailSettings {
    private String host;
    private int port;
    private String from;
    private boolean ssl;
}
