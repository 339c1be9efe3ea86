/*
 * Collects send-failure messages per thread. Each thread has its own StringBuilder: addError
 * appends one CRLF-terminated line with the actual server id and reason, and getErrors returns the
 * text.
 */
package com.pelrovex.ml.tools.utils;

import com.pelrovex.ml.core.etcd.info.ActualServerInfo;

public abstract class Errors {
    
    private static final ThreadLocal<StringBuilder> THREAD_LOCAL =
            ThreadLocal.withInitial(StringBuilder::new);
    
    private static StringBuilder getAppendable() {
        return THREAD_LOCAL.get();
    }
    
    public static void addError(ActualServerInfo actualServerInfo, String errorMessage) {
        getAppendable()
                .append("实际服务器服务器:")
                .append(actualServerInfo.getId())
                .append("发送失败,错误原因:")
                .append(errorMessage)
                .append("\r\n");
    }
    
    public static boolean hasErrors() {
        return getAppendable().length() > 0;
    }
    
    public static String getErrors() {
        try {
            return getAppendable().toString();
        } finally {
            // Runs after toString has built the return value, so each getErrors call also empties
            // the buffer.
            getAppendable().setLength(0);
        }
    }
}
