/*
 * A header row in the details list holding only a title. isSection returning true tells it apart
 * from the detail rows.
 */
package com.Dordaren;

public class LocationDetailsCustomListSection implements LocationDetailsCustomItem {

    private final String title;

    public LocationDetailsCustomListSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
