/*
 * Body masker contract: supports selects by content type, and mask rewrites the content.
 */
package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

interface ContentMasker {

    Boolean supports(String contentType);

    String mask(String content);

    public String mask(String content, MessageType messageType);

}
