/*
 * Masks XML bodies by streaming them through a StAX reader and writing a new document with a StAX
 * writer. Elements named in the exclude list for the message type are skipped with their whole
 * subtree. Text inside an element named in the mask list, and attributes named in it, become
 * '########'. Elements and attributes are written by local name only, so prefixes and namespace
 * declarations are not carried over. Any read or write error replaces the body with a fixed
 * message.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class XmlMasker extends BaseContentMasker {

	private static final Logger logger = LoggerFactory.getLogger(XmlMasker.class);

	private static final String SUPPORTED_CONTENT_TYPE = "application/xml";

	private final XMLOutputFactory xmlOutputFactory;
	private final XMLInputFactory xmlInputFactory;

	XmlMasker(MaskerProperties maskerProperties) {
		super(maskerProperties);

		xmlOutputFactory = XMLOutputFactory.newInstance();

		xmlInputFactory = XMLInputFactory.newInstance();
		// With DTD support and external entities off, DOCTYPE declarations and external entity
		// references in the input are not processed.
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
	}

	@Override
	public Boolean supports(String contentType) {
		if (contentType == null) {
			return false;
		}
		// Only 'application/xml' matches, so 'text/xml' is not accepted here and can fall through
		// to TextMasker.
		return contentType.contains(SUPPORTED_CONTENT_TYPE);
	}

	@Override
	public String doMaskInternal(String content) {
		return getMaskedContent(content, null);
	}

	@Override
	public String doMaskInternal(String content, MessageType messageType) {
		return getMaskedContent(content, messageType);
	}

	private String getMaskedContent(String content, MessageType messageType) {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {

			XMLStreamWriter xmlWriter = xmlOutputFactory.createXMLStreamWriter(byteArrayOutputStream);
			XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(content));

			// The mask flag carries across events. A masked start tag sets it, and the end tag of
			// a masked element clears it, so children and text after them stay masked.
			boolean maskCharacters = false;
			while (xmlReader.hasNext()) {
				int event = xmlReader.next();

				// The exclude check runs before anything is written. An excluded element's start
				// tag, content and end tag never reach the writer, and the mask flag stays as it
				// was.
				if (event == XMLStreamConstants.START_ELEMENT && (shouldSkipRequestField(messageType, xmlReader.getLocalName()) || shouldSkipResponseField(messageType,
						xmlReader.getLocalName()))) {
					skipElement(xmlReader);
				} else {
					maskCharacters = writeValue(xmlReader, maskCharacters, xmlWriter, event);
				}
			}
			// Closing flushes buffered output into the byte stream before it is read back as text.
			xmlWriter.close();

			return byteArrayOutputStream.toString(StandardCharsets.UTF_8.toString());
		} catch (XMLStreamException | IOException ex) {
			logger.error("Could not parse XML input", ex);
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
		return maskerProperties.getExclude()
				.getRequest()
				.getFields()
				.contains(field);
	}

	private boolean shouldExcludeResponseFieldName(String field) {
		return maskerProperties.getExclude()
				.getResponse()
				.getFields()
				.contains(field);
	}

	/**
	 * Called with the reader on the excluded start tag. It counts nested start tags and returns on
	 * the end tag that meets a zero count, which is the element's own: for <x><y/></x>, </y>
	 * lowers the count from 1 to 0 and </x> returns.
	 */
	private void skipElement(XMLStreamReader reader) throws XMLStreamException {
		int event;
		int tags = 0;

		while ((event = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
			if (event == XMLStreamConstants.START_ELEMENT) {
				tags++;
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				if (tags == 0) {
					return;
				}
				tags--;
			}
		}
	}

	private boolean writeValue(XMLStreamReader xmlReader, boolean maskCharacters, XMLStreamWriter xmlWriter, int event) throws XMLStreamException {
		boolean newMaskCharacters = maskCharacters;

		switch (event) {
			case XMLStreamConstants.START_ELEMENT:
				newMaskCharacters = writeStartElement(xmlReader, newMaskCharacters, xmlWriter);
				break;
			case XMLStreamConstants.END_ELEMENT:
				// With mask fields [pan], <card><pan>4111</pan><cvv>123</cvv></card> gives
				// <card><pan>########</pan><cvv>123</cvv></card>.
				newMaskCharacters = newMaskCharacters && !maskerProperties.getMask()
						.getFields()
						.contains(xmlReader.getLocalName());
				xmlWriter.writeEndElement();
				break;
			case XMLStreamConstants.CHARACTERS:
				// Unmasked text is trimmed, so whitespace-only text between tags is written empty.
				String characters = newMaskCharacters ? MaskerConstants.STRING_MASK : xmlReader.getText()
						.trim();
				xmlWriter.writeCharacters(characters);
				break;
			case XMLStreamConstants.START_DOCUMENT:
				xmlWriter.writeStartDocument();
				break;
			case XMLStreamConstants.END_DOCUMENT:
				xmlWriter.writeEndDocument();
				break;
			// Comments, processing instructions and any other events are not written.
			default:
		}
		return newMaskCharacters;
	}

	/**
	 * A listed name turns the flag on, and an unlisted name keeps the inherited flag.
	 */
	private boolean writeStartElement(XMLStreamReader xmlReader, boolean maskCharacters, XMLStreamWriter xmlWriter) throws XMLStreamException {
		boolean newMaskCharacters = maskCharacters;

		String localName = xmlReader.getLocalName();
		if (maskerProperties.getMask()
				.getFields()
				.contains(localName)) {
			newMaskCharacters = true;
		}
		xmlWriter.writeStartElement(localName);
		writeAttributes(xmlReader, xmlWriter);

		return newMaskCharacters;
	}

	/**
	 * Order 1 places XML after JSON and before the form masker at 2.
	 */
	public int getOrder() {
		return 1;
	}

	/**
	 * An attribute is masked only by its own name, not by the element mask flag. The write runs
	 * inside a lambda that cannot throw XMLStreamException, so a failure is logged, that attribute
	 * is left out, and the remaining attributes are still written.
	 */
	private void writeAttributes(XMLStreamReader xmlReader, XMLStreamWriter xmlWriter) {
		IntStream.range(0, xmlReader.getAttributeCount())
				.forEach(item -> {
					try {
						String localName = xmlReader.getAttributeLocalName(item);
						if (maskerProperties.getMask()
								.getFields()
								.contains(localName)) {
							xmlWriter.writeAttribute(localName, MaskerConstants.STRING_MASK);
						} else {
							String value = xmlReader.getAttributeValue(item);
							xmlWriter.writeAttribute(localName, value);
						}
					} catch (XMLStreamException xmlStreamException) {
						logger.error("Cannot write attribute", xmlStreamException);
					}
				});
	}
}
