package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;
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
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

/**
 * Mask JSON by replacing string values with a fixed string and numbers with a
 * fixed number provided the field name is in a list of filed names that should
 * be masked. Masking occurs at the highest level of precedence.
 */
class JsonMasker extends BaseContentMasker {

    private static final Logger logger = LoggerFactory.getLogger(JsonMasker.class);

    /**
     * One static mapper is shared by every instance and configured once in the static block below.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    private static final String SUPPORTED_CONTENT_TYPE = "json";

    static {
        // Decimals are written as plain digits, so a value held as 1E+3 is written as 1000 and the
        // card pass sees full digit runs.
        objectMapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

        // Floats are read as BigDecimal rather than double, so unmasked amounts do not lose digits
        // to double rounding.
        objectMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    }

    JsonMasker(MaskerProperties maskerProperties) {
        super(maskerProperties);
    }

    @Override
    public Boolean supports(String contentType) {
        if (contentType == null)
            return false;
        // Substring match, so "application/problem+json" is handled here as well.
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

    /**
     * get the maskedContent
     *
     * @param content
     * @param messageType
     * @return
     */
    private String getMaskedContent(String content, MessageType messageType) {
        try {
            // Unparseable input replaces the whole body with the placeholder. Only the parser
            // message is logged, never the content.
            JsonNode node = objectMapper.readTree(content);
            JsonNode masked = null;

            if (node.isArray()) {
                masked = processArrayNode(node, false, messageType);
            } else {
                // A top-level scalar also arrives here. It has no fields, so the result is "{}".
                masked = processObjectNode(node, false, messageType);

            }

            return objectMapper.writeValueAsString(masked);
        } catch (IOException e) {
            logger.info("Could not parse Json input: {}", e.getMessage());
            return "(Could not parse body)";
        }
    }

    /**
     * Process the content and set the masked fields
     *
     * @param key
     * @param node
     * @param maskChildren
     * @param messageType
     * @return
     */
    private JsonNode process(String key, JsonNode node, boolean maskChildren, MessageType messageType) {
        // Once a field name matches, its whole subtree is masked. {"card":{"no":"4111","exp":12}}
        // becomes {"card":{"no":"########","exp":9999}}.
        if (maskChildren || shouldMaskField(key)) {
            return mask(node, true, messageType);
        } else if (node.isObject()) {
            return processObjectNode(node, maskChildren, messageType);
        } else if (node.isArray()) {
           return processArrayNode(node, maskChildren, messageType);
        } else {
            // Unmasked leaves are copied, so the output tree shares no nodes with the parsed
            // input.
            return node.deepCopy();
        }
    }

    /**
     * mask a field
     *
     * @param node
     * @param maskChildren
     * @param messageType
     * @return
     */
    private JsonNode mask(JsonNode node, boolean maskChildren, MessageType messageType) {

        JsonNode maskedNode;

        if (node.isNumber()) {
            // Any number, decimal or long, becomes the int 9999, so the JSON type can change.
            maskedNode = new IntNode(maskNumber());
        } else if (node.isTextual()) {
            maskedNode = new TextNode(maskText());
        } else if (node.isObject()) {
            maskedNode = processObjectNode(node, maskChildren, messageType);
        } else if (node.isArray()) {
            maskedNode = processArrayNode(node, maskChildren, messageType);
        } else {
            // Booleans and nulls stay visible even under a masked field.
            maskedNode = node.deepCopy();
        }
        return maskedNode;
    }

    /**
     * Process a list of fields and store values in an array node
     *
     * @param node
     * @param maskChildren
     * @param messageType
     * @return
     */
    private ArrayNode processArrayNode(JsonNode node, boolean maskChildren, MessageType messageType) {
        ArrayNode arrayNode = objectMapper.createArrayNode();
        for (int i = 0; i < node.size(); ++i) {
            // Elements carry the key "", so they are masked only when an ancestor matched or "" is
            // a configured field.
            arrayNode.add(process("", node.get(i), maskChildren, messageType));
        }
        return arrayNode;
    }

    /**
     * Process the fields and store values in a object node
     *
     * @param node
     * @param maskChildren
     * @param messageType
     * @return
     */
    private JsonNode processObjectNode(JsonNode node, boolean maskChildren, MessageType messageType) {
        ObjectNode objectNode = objectMapper.createObjectNode();

        Iterator<Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Entry<String, JsonNode> entry = fields.next();

            // Excluded fields are dropped from the output at any depth, and this is checked before
            // masking, so an excluded field disappears even if it is also listed for masking. A
            // null messageType, as sent by mask(String), excludes nothing.
            if(!shouldExcludeRequestField(messageType, entry.getKey()) && !shouldExcludeResponseField(messageType, entry.getKey())) {
                objectNode.set(entry.getKey(),
                        process(entry.getKey(), entry.getValue(), maskChildren, messageType));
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

    /**
     * should exclude request field
     *
     * @param messageType
     * @param field
     * @return
     */
    private boolean shouldExcludeRequestField(MessageType messageType, String field) {
        return MessageType.REQUEST.equals(messageType) &&
                                          maskerProperties.getExclude().getRequest().getFields().contains(field);
    }

    /**
     * should exclude response field
     *
     * @param messageType
     * @param field
     * @return
     */
    private boolean shouldExcludeResponseField(MessageType messageType, String field) {
        return MessageType.RESPONSE.equals(messageType) &&
                                           maskerProperties.getExclude().getResponse().getFields().contains(field);
    }

    /**
     * should mask field
     *
     * @param field
     * @return
     */
    private boolean shouldMaskField(String field) {
        return maskerProperties.getMask().getFields().contains(field);
    }

    @Override
    public int getOrder() {
        // Makes this masker the first one MaskerImpl tries.
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
