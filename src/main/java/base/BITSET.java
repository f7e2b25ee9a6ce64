package base;

import java.io.Serializable;

/**
 * Bitmenge ueber einem int: Bit i steht fuer den Wert i (Status-ID, Aktions-Index).
 */
public class BITSET implements Serializable {

	private int value = 0;

	public int intValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/** setzt das Bit mit dem Index bit */
	public void set(int bit) {
		// Java shifts an int by the low five bits only, so bit 32 is bit 0 again; usable indexes
		// are 0..31.
		value |= (1 << bit);
	}

	public boolean hasBitSet(int bit) {
		return (value & (1 << bit)) != 0;
	}

	public void clear() {
		value = 0;
	}

	/** kehrt alle Bits um */
	public void flip() {
		// This also sets every bit above those ever used, so isEmpty() is false afterwards unless
		// all 32 bits were set.
		value = ~value;
	}

	public void and(BITSET other) {
		value &= other.value;
	}

	public void or(BITSET other) {
		value |= other.value;
	}

	public BITSET copy() {
		BITSET bs = new BITSET();
		bs.value = value;
		return bs;
	}

	public boolean isEmpty() {
		return value == 0;
	}

	public String toString() {
		return Integer.toBinaryString(value);
	}
}
