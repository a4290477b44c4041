package BriteTix;

/**
 * A NodeRef that also holds a position, kept at offset+8 in its store.
 */
class PositionNode extends NodeRef {
	private int position;

	PositionNode(MemoryStore store, int offset) {
		super(store, offset);
	}

	public void setPosition(int position) {
		if (store == null) this.position = position; else store.writeLong(offset + 8, position);
	}
}
