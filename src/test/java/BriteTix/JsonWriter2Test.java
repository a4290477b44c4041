package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JsonWriter2Test {

    static JsonParser.Node parse(String json) {
        JsonParser parser = new JsonParser();
        parser.setBuildDom(true);
        parser.input(json);
        return parser.getDom();
    }

    @Test
    void nestedObjectsAndArraysReadBackUnchanged() {
        JsonWriter2 w = new JsonWriter2();
        w.startObject()
            .addPair("name", "a \"quoted\"\n\\value")
            .addKey("list").startArray()
                .addString("x").addValue("1.5", false).addString("")
                .startObject().addPair("k", null).addPairEncoded("n", "true", false).endObject()
                .startArray().endArray()
            .endArray()
            .addKey("inner").startObject().addKey("deep").startObject().addPair("e", "\u00e9").endObject().endObject()
            .addKey("raw").appendRaw("[1,2]")
            .endObject();
        JsonParser.Node root = parse(w.toString());
        assertEquals("a \"quoted\"\n\\value", root.getChild("name").getValue());
        JsonParser.Node list = root.getChild("list");
        assertEquals(5, list.getChildren().size());
        assertEquals("x", list.getChildren().get(0).getValue());
        assertEquals(JsonParser.Node.NUMBER, list.getChildren().get(1).getType());
        assertEquals("1.5", list.getChildren().get(1).getValue());
        assertEquals("", list.getChildren().get(2).getValue());
        JsonParser.Node obj = list.getChildren().get(3);
        assertEquals("null", obj.getChild("k").getValue());
        assertEquals(JsonParser.Node.LITERAL, obj.getChild("n").getType());
        assertEquals("[]", list.getChildren().get(4).getJson());
        assertEquals("\u00e9", root.getChild("inner").getChild("deep").getChild("e").getValue());
        assertEquals("[1,2]", root.getChild("raw").getJson());

        // after clear the writer starts a new document, without a leading comma
        w.clear().startObject().addPair("a", "b").endObject();
        assertEquals("{\"a\":\"b\"}", w.toString());
    }
}
