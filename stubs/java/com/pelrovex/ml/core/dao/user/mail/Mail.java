// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.user.mail.Mail: a mail in a player's mailbox, with attached props.
package com.pelrovex.ml.core.dao.user.mail;

import com.pelrovex.ml.core.dao.user.props.Props;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Mail {
    private long guid;
    private int dictId;
    private List<Props> props = new ArrayList<>();
    private long timestamp;
}
