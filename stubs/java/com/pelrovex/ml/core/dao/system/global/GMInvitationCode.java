// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.global.GMInvitationCode: a server's invitation code and when it expires (epoch ms).
package com.pelrovex.ml.core.dao.system.global;

import lombok.Data;

@Data
public class GMInvitationCode {
    private String codeStr;
    private long expiration;
}
