// Stand-in for the maker's shared library class com.pelrovex.ml.core.settings.ReporterSettings: who gets the reports.
package com.pelrovex.ml.core.settings;

import java.util.List;

import lombok.Data;

@Data
public class ReporterSettings {
    private Mail mail;

    @Data
    public static class Mail {
        private List<String> recipients;
    }
}
