/*
 * Request marking a feedback or report record, found by objectId, as handled, with handler and
 * note.
 */
package com.pelrovex.ml.tools.model.player;

import lombok.Data;

/**
 * 处理玩家反馈/举报
 */
@Data
public class ProcessOpinionData {

    private String objectId;

    /** 处理人 */
    private String principal;

    /** 处理内容 */
    private String content;
}
