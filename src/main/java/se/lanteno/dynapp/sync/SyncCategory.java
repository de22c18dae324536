package se.lanteno.dynapp.sync;

/**
 * Synchronization categories.
 */
public enum SyncCategory {

	/** Volatile synchronization category */
	VOLATILE("1"),

	/** Transactional synchronization category, this is the default category */
	TRANSACTION("2"),

	/** Bulk synchronization category */
	BULK("3");

	/**
	 * This is the string stored as "cat" in the manifest meta.
	 */
	private String value;

	/**
	 * Create a synchronization category given a string value.
	 * 
	 * @param value
	 */
	private SyncCategory(String value) {
		this.value = value;
	}

	/**
	 * Parse a synchronization category from a string, default is {@link SyncCategory#TRANSACTION}.
	 * 
	 * @param value
	 * @return the synchronization category
	 */
	public static SyncCategory parse(String value) {
		for (SyncCategory category : SyncCategory.values()) {
			// Matches on the stored value, not the constant name. For example, "3" gives BULK,
			// while "BULK", null or unknown values give TRANSACTION.
			if (category.value.equals(value)) {
				return category;
			}
		}
		return TRANSACTION;
	}

	/**
	 * The string value of the synch category
	 * 
	 * @return String Value
	 */
	public String value() {
		return this.value;
	}
}
