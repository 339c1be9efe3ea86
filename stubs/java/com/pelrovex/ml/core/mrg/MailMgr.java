// Stand-in for the maker's shared library class com.pelrovex.ml.core.mrg.MailMgr: sends mail over SMTP (jakarta.mail) from MailSettings.
package com.pelrovex.ml.core.mrg;

import com.pelrovex.ml.core.settings.MailSettings;
import com.google.inject.Inject;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailMgr {
    private static final Logger log = LoggerFactory.getLogger(MailMgr.class);

    private final MailSettings settings;
    private final Session session;

    @Inject
    public MailMgr(MailSettings settings) {
        this.settings = settings;
        Properties props = new Properties();
        props.put("mail.smtp.host", String.valueOf(settings.getHost()));
        props.put("mail.smtp.port", String.valueOf(settings.getPort()));
        props.put("mail.smtp.ssl.enable", String.valueOf(settings.isSsl()));
        this.session = Session.getInstance(props);
    }

    public CompletableFuture<Void> sendAsync(String subject, String html, List<String> recipients) {
        return CompletableFuture.runAsync(() -> {
            try {
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(settings.getFrom()));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", recipients)));
                message.setSubject(subject, "UTF-8");
                message.setContent(html, "text/html; charset=UTF-8");
                Transport.send(message);
            } catch (Exception e) {
                log.error("mail [{}] not sent", subject, e);
            }
        });
    }

    public static String toHtml(String text) {
        return "<html><body><pre>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre></body></html>";
    }
}
