package BriteTix;

class FastConfig extends SageValue {

	public FastConfig() {
		// Sets typed value flags 9 and 6 and an indent level of 3 for every new instance.
		this.setTypedValueFlag(9, 6, false);
		this.indentLevel = 3;
	}
	
}
