// Stand-in for the maker's shared library interface com.pelrovex.ml.core.service.IMailFactory: makes a user's Mail from a built MailBuilder.
package com.pelrovex.ml.core.service;

import com.pelrovex.ml.core.dao.user.mail.Mail;

public interface IMailFactory {

    Mail createMail(MailBuilder builder);
}
