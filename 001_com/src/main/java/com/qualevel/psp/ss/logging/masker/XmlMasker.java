/*
 * Rewrites an XML body one event at a time with StAX and returns the result as a new string.
 * getMaskedContent pulls each event from the reader and drops whole subtrees whose local name is
 * in the exclude list for the message direction, using skipElement. Every other event goes to
 * writeValue, which carries a boolean mask flag from one event to the next. Text inside masked
 * elements and attributes with masked names are replaced with MaskerConstants.STRING_MASK, and
 * other text is trimmed. Any parse or write failure returns a fixed placeholder in place of the
 * body.
 */
package com.qualevel.psp.ss.logging.masker;

import static javax.xml.stream.XMLStreamConstants.CHARACTERS;
import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class XmlMasker extends BaseContentMasker {

    private static final Logger logger = LoggerFactory.getLogger(XmlMasker.class);

    /**
     * Matching is by substring, so "application/xml;charset=UTF-8" is supported but "text/xml" is
     * not.
     */
    private final static String SUPPORTED_CONTENT_TYPE = "application/xml";

    private final XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();

    private final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();

    XmlMasker(MaskerProperties maskerProperties) {
        super(maskerProperties);
        // With DTD support and external entities switched off, the reader does not process DOCTYPE
        // declarations or resolve external entities.
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    @Override
    public Boolean supports(String contentType) {
        if (contentType == null) {
            return false;
        }
        return contentType.contains(SUPPORTED_CONTENT_TYPE);
    }

    @Override
    public String doMaskInternal(String content) {
        // A null type makes both exclusion checks false, because REQUEST.equals(null) and
        // RESPONSE.equals(null) are false, so only masking applies.
        return getMaskedContent(content, null);
    }

    @Override
    public String doMaskInternal(String content, MessageType type) {
        return getMaskedContent(content, type);
    }

    private String getMaskedContent(String content, MessageType type) {
        try (var byteArrayOutputStream = new ByteArrayOutputStream()) {
            var xmlWriter = this.xmlOutputFactory.createXMLStreamWriter(byteArrayOutputStream);
            var xmlReader = this.xmlInputFactory.createXMLStreamReader(new StringReader(content));

            // The flag persists across events, so text nested below a masked element is masked
            // too.
            var maskCharacters = false;
            while (xmlReader.hasNext()) {
                var event = xmlReader.next();
                // An excluded element never reaches writeValue, so neither its tags nor its
                // content are written, and the mask flag is left unchanged.
                if (event == START_ELEMENT && (shouldSkipRequestField(type, xmlReader.getLocalName()) || shouldSkipResponseField(type, xmlReader.getLocalName()))) {
                    skipElement(xmlReader);
                    continue;
                }

                maskCharacters = writeValue(xmlReader, maskCharacters, xmlWriter, event);
            }
            xmlWriter.close();
            return byteArrayOutputStream.toString(StandardCharsets.UTF_8.toString());
        } catch (XMLStreamException | IOException ex) {
            logger.error("Could not parse XML input", ex);
            // Output already written for the failing body is discarded, and the caller gets only
            // this fixed text.
            return "(Could not parse body)";
        }
    }

    private boolean shouldSkipRequestField(MessageType messageType, String fieldName) {
        return MessageType.REQUEST.equals(messageType) && shouldExcludeRequestFieldName(fieldName);
    }

    private boolean shouldSkipResponseField(MessageType messageType, String fieldName) {
        return MessageType.RESPONSE.equals(messageType) && shouldExcludeResponseFieldName(fieldName);
    }

    private boolean shouldExcludeRequestFieldName(String field) {
        // This is an exact, case-sensitive match on the local name, so namespace prefixes are
        // ignored.
        return maskerProperties.getExclude().getRequest().getFields().contains(field);
    }

    private boolean shouldExcludeResponseFieldName(String field) {
        return maskerProperties.getExclude().getResponse().getFields().contains(field);
    }

    // Advances the reader past the end of the current element, including any nested elements.
    private void skipElement(XMLStreamReader reader) throws XMLStreamException {
        // Depth of nested elements opened since the excluded start tag. For <a><b/></a> with a
        // excluded, START b gives 1, END b gives 0, and END a arrives at 0, so the method returns
        // with the reader on a's end tag.
        int tags = 0;
        int event;
        while ((event = reader.next()) != END_DOCUMENT) {
            if (event == START_ELEMENT) {
                tags++;
            } else if (event == END_ELEMENT) {
                if (tags == 0) {
                    return;
                }
                tags--;
            }
        }
    }

    private boolean writeValue(XMLStreamReader xmlReader, boolean maskCharacters, XMLStreamWriter xmlWriter,
                               int event) throws XMLStreamException {
        var shouldMaskCharacters = maskCharacters;
        switch (event) {
            case START_DOCUMENT:
                xmlWriter.writeStartDocument();
                break;
            case START_ELEMENT:
                // With mask fields ["card"], the input <card><n>1234</n></card> sets the flag at
                // card, masks n's text, keeps the flag at n's end tag, and clears it at card's end
                // tag.
                shouldMaskCharacters = writeStartElement(xmlReader, shouldMaskCharacters, xmlWriter);
                break;
            case CHARACTERS:
                // Trimming turns whitespace-only text between tags into empty text. Event types
                // not listed in this switch, such as comments, are not written.
                var characters = shouldMaskCharacters ? MaskerConstants.STRING_MASK : xmlReader.getText().trim();
                xmlWriter.writeCharacters(characters);
                break;
            case END_ELEMENT:
                // Only a masked element's end tag clears the flag, so its later children and text
                // stay masked.
                shouldMaskCharacters = shouldMaskCharacters
                        && !this.maskerProperties.getMask().getFields().contains(xmlReader.getLocalName());
                xmlWriter.writeEndElement();
                break;
            case END_DOCUMENT:
                xmlWriter.writeEndDocument();
                break;
            default:
                break;
        }
        return shouldMaskCharacters;
    }

    private boolean writeStartElement(XMLStreamReader xmlReader, boolean maskCharacters, XMLStreamWriter xmlWriter)
            throws XMLStreamException {
        var localMaskCharacters = maskCharacters;
        // Only the local name is written, so prefixes are not copied. StAX does not report
        // namespace declarations as attributes, so those are not copied either.
        var localName = xmlReader.getLocalName();
        // The incoming flag is kept, so an unlisted child of a masked element stays masked.
        if (this.maskerProperties.getMask().getFields().contains(localName)) {
            localMaskCharacters = true;
        }
        xmlWriter.writeStartElement(localName);
        writeAttributes(xmlReader, xmlWriter);
        return localMaskCharacters;
    }

    public int getOrder() {
        // Returns 1, compared with TextMasker's Integer.MAX_VALUE.
        return 1;
    }

    private void writeAttributes(XMLStreamReader xmlReader, XMLStreamWriter xmlWriter) {
        // Attribute masking depends only on the attribute's own name, not on the element flag.
        // With fields ["number"], <card number="4111" type="x"> keeps type="x" and masks number.
        IntStream.range(0, xmlReader.getAttributeCount()).forEach(item -> {
            try {
                var localName = xmlReader.getAttributeLocalName(item);
                if (this.maskerProperties.getMask().getFields().contains(localName)) {
                    xmlWriter.writeAttribute(localName, MaskerConstants.STRING_MASK);
                    return;
                }
                var value = xmlReader.getAttributeValue(item);
                xmlWriter.writeAttribute(localName, value);
            } catch (XMLStreamException xmlStreamException) {
                logger.error("Cannot write attribute", xmlStreamException);
            }
        });
    }
}
