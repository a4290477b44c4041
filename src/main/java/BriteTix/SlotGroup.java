package BriteTix;

// Holds four Slot instances
class SlotGroup {
	/**
	 * All four slots are created in the constructor, so none start null.
	 */
	public Slot first;
	public Slot second;
	public Slot third;
	public Slot fourth;
	public SlotGroup() {
		first = new Slot();
		second = new Slot();
		third = new Slot();
		fourth = new Slot();
	}
}
