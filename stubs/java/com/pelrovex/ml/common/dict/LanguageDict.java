// Stand-in for the game's table row class com.pelrovex.ml.common.dict.LanguageDict: one text of the language table.
package com.pelrovex.ml.common.dict;

import lombok.Data;

@Data
public class LanguageDict {
    private String key;
    private String value;
}
