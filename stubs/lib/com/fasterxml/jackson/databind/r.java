// Stand-in for Jackson's JsonNode (obfuscated name r), wrapping a real JsonNode.
package com.fasterxml.jackson.databind;

public class r {
    private final JsonNode node;

    public r(JsonNode node) {
        this.node = node;
    }

    /** The node as JSON text. */
    @Override
    public String toString() {
        return node.toString();
    }
}
