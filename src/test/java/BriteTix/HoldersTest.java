package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class HoldersTest {
    @Test
    void pairsKeepTheirObjectsAndKinds() {
        assertEquals(0, new ObjectPair("a", "b").getKind());
        assertEquals(1, new ObjectPairSetting("a", "b").getKind());
        assertEquals(3, new TypedPair("1", "int").getKind());
        KindFourPair four = new KindFourPair("a", "b");
        assertEquals(4, four.getKind());
        assertTrue(four instanceof Tuple);
        assertEquals("b", four.getSecond());
    }

    @Test
    void sortedEntityMapOrdersByTableThenDimensionUnresolvedFirst() {
        SortedEntityMap map = new SortedEntityMap();
        EntityRef unresolved = new EntityRef("T", null);
        EntityRef b2 = new EntityRef("B", new EntityRef.Dimension("2"));
        EntityRef b1 = new EntityRef("B", new EntityRef.Dimension("1"));
        EntityRef a9 = new EntityRef("A", new EntityRef.Dimension("9"));
        for (EntityRef e : new EntityRef[] {b2, unresolved, b1, a9}) map.put(e, e);
        assertEquals(new Vector<>(java.util.List.of(unresolved, a9, b1, b2)), new Vector<>(map.keySet()));
        assertSame(unresolved, map.get(unresolved));
        assertSame(b1, map.get(new EntityRef("B", new EntityRef.Dimension("1"))));
        // a second unresolved entity is kept beside the first
        EntityRef other = new EntityRef("T", null);
        map.put(other, other);
        assertEquals(5, map.size());
        assertSame(other, map.get(other));
        assertSame(unresolved, map.get(unresolved));
    }

    @Test
    void nodeRefsLinkInsideAStore() {
        MemoryStore store = new MemoryStore();
        NodeRef head = new NodeRef(store, 16);
        head.push(new NodeHandle(store, 32), 7);
        head.push(new NodeHandle(store, 48), 8);
        assertEquals(2, head.getValue());
        assertEquals(48, head.getNext().offset);
        assertEquals(4294967295L, head.getNext().getValue());
        assertEquals(8, store.readLong(48 + 8));
        assertEquals(48, head.pop().offset);
        assertEquals(32, head.pop().offset);
        assertEquals(0, head.getValue());
        assertFalse(head.hasNext());
        assertThrows(NullPointerException.class, head::pop);

        IntervalNode node = new IntervalNode();
        node.initLeaf(2, 5, 1);
        assertEquals(6, node.end);
        assertTrue(node.leaf);
    }

    @Test
    void recordsAndItemsCopyDeep() throws Exception {
        TemplateRecord record = new TemplateRecord();
        RecordField field = new RecordField();
        field.setValue("v", 2);
        record.addField(field);
        TemplateRecord copy = (TemplateRecord) record.clone();
        field.setValue("changed", 2);
        Vector fields = new Vector();
        copy.collectFields(fields);
        assertEquals("v", ((RecordField) fields.get(0)).getValue());

        IndexedItem item = new IndexedItem();
        item.setName("Id");
        item.setIndex(3);
        item.setKey(true);
        IndexedItem clone = (IndexedItem) item.clone();
        assertEquals("Id", clone.getName());
        assertEquals(3, clone.getIndex());
        assertTrue(clone.isKey());

        ObjectSet set = new ObjectSet();
        set.add(new SetEntry("x"));
        set.add(new SetEntry("x"));
        assertEquals(1, set.size());
    }
}
