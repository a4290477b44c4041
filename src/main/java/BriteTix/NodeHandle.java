package BriteTix;

/**
 * Where a node lives: its MemoryStore (null for a heap node) and its offset there.
 */
class NodeHandle {
	final MemoryStore store;
	final int offset;

	NodeHandle(MemoryStore store, int offset) {
		this.store = store;
		this.offset = offset;
	}

	/** The node at this handle's place. */
	static PositionNode toNode(NodeHandle handle) {
		return new PositionNode(handle.store, handle.offset);
	}
}
