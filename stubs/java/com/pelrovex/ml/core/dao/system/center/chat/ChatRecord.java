// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.chat.ChatRecord: a chat message kept on a server.
package com.pelrovex.ml.core.dao.system.center.chat;

import lombok.Data;

@Data
public class ChatRecord {
    private int channel;
    private long sender;
    private String content;
    private long timestamp;
}
