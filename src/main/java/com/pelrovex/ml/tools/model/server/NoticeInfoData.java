/*
 * Notice request holding only its text content, with Lombok-generated accessors.
 */
package com.pelrovex.ml.tools.model.server;

import lombok.Data;

/**
 * 公告
 */
@Data
public class NoticeInfoData {

    private String content;
}
