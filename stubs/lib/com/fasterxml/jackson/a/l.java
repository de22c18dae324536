// Stand-in for Jackson's JsonParser (obfuscated name l), wrapping a real JsonParser.
package com.fasterxml.jackson.a;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.r;

public class l {
    private final JsonParser parser;

    public l(JsonParser parser) {
        this.parser = parser;
    }

    /** nextToken: null at the end of input. */
    public q c() throws IOException {
        JsonToken token = parser.nextToken();
        return token == null ? null : q.valueOf(token.name());
    }

    /** readValueAsTree */
    public r K() throws IOException {
        return new r(parser.<JsonNode>readValueAsTree());
    }
}
