/*
 * Pairs a name with raw bytes; both are fixed at construction and only exposed through getters.
 */
package obtalor.com.blowfish;

import java.util.Arrays;

public final class ByteParameter {
    public byte[] getValue() {
		return mValue;
	}

	public String getName() {
		return mName;
	}
	
	private final byte[] mValue;
    private final String mName;
    
    public ByteParameter(String aName, byte[] aValue) {
        mName = aName;
        mValue = aValue;
    }

    @Override
	public String toString() {
		// Prints every byte, so a large array gives long output.
		return "ByteParameter [mName=" + mName + ", mValue="
				+ Arrays.toString(mValue) + "]";
	}

}
