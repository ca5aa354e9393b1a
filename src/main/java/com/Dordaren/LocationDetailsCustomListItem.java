/*
 * An ordinary, non-header row for the location details list, holding only its title text.
 */
package com.Dordaren;

public class LocationDetailsCustomListItem implements LocationDetailsCustomItem {

    public final String title;

    public LocationDetailsCustomListItem(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
