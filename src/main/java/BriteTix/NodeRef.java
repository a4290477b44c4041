/*
 * Singly linked list node kept either in plain fields, when store is null, or in a MemoryStore
 * record at offset, with the value at offset and the next record's offset at offset + 4, where 0
 * means none. push and pop act on the node after this one and keep this node's value as a count of
 * entries.
 */
package BriteTix;

class NodeRef {
		public long getValue() {
			if (store == null) return value;
			return store.readLong(offset + 0);
		}

		public void setValue(long v) {
			if (store == null) value = v; else store.writeLong(offset + 0, v);
		}

		public NodeRef getNext() {
			if (store == null) return headNode;
			int no = (int)store.readLong(offset + 4);
			if (no == 0) return null;
			return new NodeRef(store, no);
		}

		public void setNext(NodeRef v) {
			if (store == null) headNode = v; else store.writeLong(offset + 4, v == null ? 0L : v.offset);
		}

		public boolean hasNext() {
			return getNext() != null;
		}

		public void insertAfter(NodeRef node) {
			node.setNext(getNext());
			setNext(node);
		}

		public void unlinkNext() {
			NodeRef next = getNext();
			setNext(next.getNext());
		}

		public static NodeHandle toRef(NodeRef c) {
			return new NodeHandle(c.store, c.offset);
		}

		public  void push(NodeHandle b, int offset) {
			PositionNode n = NodeHandle.toNode(b);
			insertAfter(n);
			
			n.setValue(4294967295L);
			n.setPosition(offset);
			setValue(getValue() + 1);
		}
		
		
		public NodeRef() {
			store = null;
		}
		
		public NodeRef(MemoryStore _s, int _offset) {
			store = _s;
			offset = _offset;
		}
		
		/**
		 * Needs a following node; on an empty list getNext is null and unlinkNext throws
		 * NullPointerException.
		 */
		public NodeHandle pop() {
			NodeRef next = this.getNext();
			unlinkNext();
			setValue(getValue() - 1);
			return toRef(next);
		}
		
		MemoryStore store;
		int offset;
		private  NodeRef headNode;
		private  long value;
}
