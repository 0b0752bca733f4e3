/*
 * Masks JSON bodies by parsing them into a tree and building a new tree field by field. A field
 * whose name is in the mask list has its whole subtree masked: numbers become 9999, strings become
 * '########', and booleans and nulls are copied. Fields in the exclude list for the given message
 * type are dropped at any depth, and with no type nothing is dropped. A body that fails to parse
 * is replaced with a fixed message.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

class JsonMasker extends BaseContentMasker {

	private static final Logger logger = LoggerFactory.getLogger(JsonMasker.class);

	private static ObjectMapper objectMapper = new ObjectMapper();

	static {
		// Floats are read as BigDecimal and written plain, so unmasked decimals keep their digits
		// instead of passing through double, and they never appear in exponent form.
		objectMapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
		objectMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
	}

	private static final String SUPPORTED_CONTENT_TYPE = "json";

	JsonMasker(MaskerProperties maskerProperties) {
		super(maskerProperties);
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
		return getMaskedContent(content, null);
	}

	@Override
	public String doMaskInternal(String content, MessageType messageType) {
		return getMaskedContent(content, messageType);
	}

	private String getMaskedContent(String content, MessageType messageType) {
		try {
			JsonNode node = objectMapper.readTree(content);
			JsonNode masked = null;
			if (node.isArray()) {
				masked = processArrayNode(node, false, messageType);
			} else {
				masked = processObjectNode(node, false, messageType);
			}
			return objectMapper.writeValueAsString(masked);
		} catch (IOException e) {
			// JsonProcessingException extends IOException, so any parse failure ends here.
			logger.info("Could not parse Json input: {}", e.getMessage());
			return "(Could not parse body)";
		}
	}

	private JsonNode process(String key, JsonNode node, boolean maskChildren, MessageType messageType) {

		// Once a key matches, maskChildren stays true for the whole subtree. With mask fields
		// [card], {"card":{"pan":"4111","exp":12,"ok":true}} becomes
		// {"card":{"pan":"########","exp":9999,"ok":true}}.
		if (maskChildren || shouldMaskField(key)) {
			return mask(node, true, messageType);
		}

		if (node.isObject()) {
			return processObjectNode(node, maskChildren, messageType);
		}

		if (node.isArray()) {
			return processArrayNode(node, maskChildren, messageType);
		}

		return node.deepCopy();
	}

	private JsonNode mask(JsonNode node, boolean maskChildren, MessageType messageType) {
		JsonNode result;
		if (node.isNumber()) {
			// Every number becomes the integer 9999, decimals included.
			result = new IntNode(maskNumber());
		} else if (node.isTextual()) {
			result = new TextNode(maskText());
		} else if (node.isObject()) {
			result = processObjectNode(node, maskChildren, messageType);
		} else if (node.isArray()) {
			result = processArrayNode(node, maskChildren, messageType);
		} else {
			// Booleans and nulls are copied even inside a masked subtree.
			result = node.deepCopy();
		}
		return result;
	}

	private ArrayNode processArrayNode(JsonNode node, boolean maskChildren, MessageType messageType) {
		ArrayNode arrayNode = objectMapper.createArrayNode();
		for (int i = 0; i < node.size(); i++) {
			// Elements carry an empty key, so an element is masked only when an enclosing field
			// was masked.
			arrayNode.add(process("", node.get(i), maskChildren, messageType));
		}
		return arrayNode;
	}

	private JsonNode processObjectNode(JsonNode node, boolean maskChildren, MessageType messageType) {
		ObjectNode objectNode = objectMapper.createObjectNode();

		Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> entry = fields.next();
			// Exclusion is checked before masking, so an excluded field is dropped even inside a
			// masked subtree.
			if (shouldExcludeRequestField(messageType, entry.getKey()) || shouldExcludeResponseField(messageType, entry.getKey())) {
				// skip it
			} else {
				objectNode.set(entry.getKey(), process(entry.getKey(), entry.getValue(), maskChildren, messageType));
			}
		}
		return objectNode;
	}

	private String maskText() {
		return MaskerConstants.STRING_MASK;
	}

	private int maskNumber() {
		return MaskerConstants.NUMBER_MASK;
	}

	private boolean shouldExcludeRequestField(MessageType messageType, String field) {
		// Applies only when messageType is REQUEST, so a null type never excludes anything.
		return (MessageType.REQUEST.equals(messageType) && maskerProperties.getExclude()
				.getRequest()
				.getFields()
				.contains(field));
	}

	private boolean shouldExcludeResponseField(MessageType messageType, String field) {
		return (MessageType.RESPONSE.equals(messageType) && maskerProperties.getExclude()
				.getResponse()
				.getFields()
				.contains(field));
	}

	/**
	 * Names are compared exactly, including case.
	 */
	private boolean shouldMaskField(String field) {
		return maskerProperties.getMask()
				.getFields()
				.contains(field);
	}

	/**
	 * This is the lowest possible order value, which sorts first under Spring's order comparator.
	 */
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
