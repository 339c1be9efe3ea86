// Stand-in for the maker's shared library class com.pelrovex.ml.core.service.impl.MailFactoryImpl: makes a Mail with a new guid from a built MailBuilder.
package com.pelrovex.ml.core.service.impl;

import com.pelrovex.ml.core.dao.user.mail.Mail;
import com.pelrovex.ml.core.mrg.GuidMrg;
import com.pelrovex.ml.core.service.IMailFactory;
import com.pelrovex.ml.core.service.MailBuilder;
import com.google.inject.Inject;

public class MailFactoryImpl implements IMailFactory {

    @Inject
    private GuidMrg guidMrg;

    @Override
    public Mail createMail(MailBuilder builder) {
        Mail mail = new Mail();
        mail.setGuid(guidMrg.nextGuid());
        mail.setDictId(builder.getDictId());
        mail.getProps().addAll(builder.getProps());
        mail.setTimestamp(System.currentTimeMillis());
        return mail;
    }
}
