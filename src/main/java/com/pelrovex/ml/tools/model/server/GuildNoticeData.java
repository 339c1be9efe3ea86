/*
 * Holds a server ID, a guild value and notice text, with Lombok-generated accessors.
 */
package com.pelrovex.ml.tools.model.server;

import lombok.Data;

@Data
public class GuildNoticeData {

    private int serverId;
    
    private long guild;
    
    private String notice;

}
