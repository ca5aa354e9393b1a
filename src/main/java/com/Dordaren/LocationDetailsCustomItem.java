/*
 * Lets the location details adapter tell section headers from ordinary rows.
 */
package com.Dordaren;

public interface LocationDetailsCustomItem {
	public boolean isSection();
}
