// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.mail.SystemMail: a mail sent to every player of a server.
package com.pelrovex.ml.core.dao.system.center.mail;

import com.pelrovex.ml.core.dao.user.mail.Mail;

import lombok.Data;

@Data
public class SystemMail {
    private long guid;
    private Mail mail;
    private long expiration;
}
