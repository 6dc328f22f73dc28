/*
 * Parses an inbound prompt-answer data update. The header is the trimmed text before SOX, and the
 * first \004-separated field after it, trimmed, becomes the PromptAnswerDataInfo returned by
 * getSAPRESMessageInfo. No outbound form is built: formatMessage returns null.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;

/**
 * The field delimiter for this class is '\004'.
 *
 */
public class PromptAnswerDataUpdateMessage extends AbstractMessage {
    private PromptAnswerDataInfo m_PromptAnswerDataInfo;

    public PromptAnswerDataUpdateMessage(String msg, MainAnchorPoint anchorPt) {
        super();
        
        String[] segments = StringHelpers.split(msg, '\003', false);

        m_HeaderInfo = new HeaderInfo(segments[0].trim());

        // Only segments[0] is parsed after this split; any later \004 fields are dropped.
        segments = StringHelpers.split(segments[1], '\004', false);

        m_PromptAnswerDataInfo = new PromptAnswerDataInfo(segments[0].trim());
        init();

        formatMessage();
    }

    /**
     * Returns the m_PromptAnswerDataInfo.
     */
    public PromptAnswerDataInfo getSAPRESMessageInfo() {
        return m_PromptAnswerDataInfo;
    }

    protected void init() {
    }

    public String formatMessage() {
        return null;
    }
}
