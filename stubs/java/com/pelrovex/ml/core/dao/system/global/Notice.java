// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.global.Notice: a game notice.
package com.pelrovex.ml.core.dao.system.global;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class Notice {
    private String content;
    private LocalDateTime issueAt;
}
