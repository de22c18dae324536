package se.lanteno.dynapp.signature;

/**
 * The raw bytes of a server signature of one data item.
 */
public class Signature {

	public final byte[] signature;

	public Signature(byte[] signature) {
		this.signature = signature;
	}
}
