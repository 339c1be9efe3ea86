// Stand-in for the maker's shared library class com.pelrovex.ml.core.service.MailBuilder: collects a mail's attachments; build(mail table id) ends it for IMailFactory.
package com.pelrovex.ml.core.service;

import com.pelrovex.ml.core.dao.user.props.Props;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class MailBuilder {
    private int dictId;
    private final List<Props> props = new ArrayList<>();

    public static MailBuilder builder() {
        return new MailBuilder();
    }

    public MailBuilder addProps(List<Props> list) {
        props.addAll(list);
        return this;
    }

    public MailBuilder build(int dictId) {
        this.dictId = dictId;
        return this;
    }
}
