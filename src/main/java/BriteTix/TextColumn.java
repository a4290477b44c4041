package BriteTix;

class TextColumn extends SageValue {
	public TextColumn() {
		// Type and flag values are passed to SageValue as they stand.
		setTypedValue(13, 1);
	}

	public String getText() {
		return getString();
	}

	/** The text as its raw bytes. */
	@Override
	public byte[] getBytes() {
		return getData();
	}
}
