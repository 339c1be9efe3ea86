// Stand-in for the maker's shared library class com.pelrovex.ml.core.utils.GlobalUtils: static helpers over statically injected game services.
package com.pelrovex.ml.core.utils;

import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.user.mail.Mail;
import com.pelrovex.ml.core.service.IMailFactory;
import com.pelrovex.ml.core.service.MailBuilder;
import com.google.inject.Inject;

public final class GlobalUtils {
    @Inject
    private static IMailFactory mailFactory;

    private GlobalUtils() {
    }

    /** Login sdkUserId of the account bound to a mobile number. */
    public static String getUniqueMobileId(String tel) {
        return "mobile_" + tel;
    }

    public static Mail createMail(MailBuilder builder) {
        return mailFactory.createMail(builder);
    }

    public static void addMailToUser(PlayerData player, Mail mail) {
        player.getMails().add(mail);
    }
}
