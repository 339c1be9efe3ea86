// Stand-in for the maker's shared library class com.pelrovex.ml.core.utils.InvitationCodeUtils: makes invitation codes for a server.
package com.pelrovex.ml.core.utils;

import java.security.SecureRandom;

public final class InvitationCodeUtils {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private InvitationCodeUtils() {
    }

    /** Server id in base 36, then 6 random characters (no 0/O/1/I). */
    public static String generateInvitationCode(int serverId) {
        StringBuilder code = new StringBuilder(Integer.toString(serverId, 36).toUpperCase());
        for (int i = 0; i < 6; i++) {
            code.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return code.toString();
    }
}
