/*
 * Adapter for the location details list, where each row is either a section header or a titled
 * entry. getView inflates a fresh row each time and picks the header or entry layout from
 * isSection. For entries, the row position decides whether an icon, a divider and an extra wait
 * time are shown. Positions 1 to 3, and position 4 when hasCuisine is true, take icons from
 * imageArray, and positions from 5 on take wait text from additionalWaitsArray.
 */
package com.Dordaren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LocationDetailsCustomList extends ArrayAdapter<LocationDetailsCustomItem> {
	
    private Context context;
    private List<LocationDetailsCustomItem> items;
    private LayoutInflater vi;
	/**
	 * Icons indexed by position minus one; needs entries for positions 1 to 3, and for position 4
	 * when hasCuisine is true.
	 */
	private List<Integer> imageArray;
	Boolean hasCuisine = false;
	/**
	 * Wait texts indexed by position minus 5; when non-empty, it needs one entry for every row
	 * from position 5 on.
	 */
	List<String> additionalWaitsArray;

	public LocationDetailsCustomList(Context context, List<LocationDetailsCustomItem> items, List<Integer> imageArray, Boolean hasCuisine, List<String> additionalWaitsArray) {
        super(context,0,items);
        this.context = context;
        this.items = items;
        this.imageArray = imageArray;
        this.hasCuisine = hasCuisine;
        this.additionalWaitsArray = additionalWaitsArray;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For every non-null item, convertView is replaced by a newly inflated layout, so rows are
        // never recycled; a null item returns convertView as given.
        View v = convertView;
        
        final LocationDetailsCustomItem i = items.get(position);

        if(i != null) {
        	
            // Headers must be LocationDetailsCustomListSection and other items
            // LocationDetailsCustomListItem, or the casts below throw ClassCastException.
            if(i.isSection()) {
            	
                LocationDetailsCustomListSection si = (LocationDetailsCustomListSection)i;
                v = vi.inflate(R.layout.location_details_list_section, null);
                // Header rows get no click or long-click handling.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                
                final TextView sectionView = (TextView) v.findViewById(R.id.textView_details_list_section);
                sectionView.setText(si.getTitle());
                
            } else {
            	
                final LocationDetailsCustomListItem ei = (LocationDetailsCustomListItem)i;
                v = vi.inflate(R.layout.location_details_list_item, null);
                
                final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
                final ImageView image = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
                // Icon, clock and wait text all start hidden, and each is shown only for the
                // positions chosen below.
                image.setVisibility(View.GONE);
                
                /* Set the additional wait information. */
                final ImageView image2 = (ImageView) v.findViewById(R.id.imageView_details_list_item_clock);
                image2.setVisibility(View.GONE);
                
                final TextView additionalWait = (TextView) v.findViewById(R.id.textView_details_list_item_wait);
                additionalWait.setVisibility(View.GONE);
                
                ImageView listDivider = (ImageView) v.findViewById(R.id.imageView_details_list_item_divider);
                
                // The divider shows only for positions 0 to 2 without cuisine, and for positions 0
                // to 3 with it.
                if(!hasCuisine) {
                	if(position >= 3) {	
                		listDivider.setVisibility(View.GONE);
                	}
                } else {
                	if(position >= 4) {	
                		listDivider.setVisibility(View.GONE);
                	}
                }
                
                // Example: position 6 shows additionalWaitsArray.get(1); an empty list shows no
                // waits at all.
                if(position > 4 && additionalWaitsArray.size() > 0) {
                	image2.setVisibility(View.VISIBLE);
                	additionalWait.setVisibility(View.VISIBLE);
                	additionalWait.setText(additionalWaitsArray.get(position - 5));
                }
                
                if (title != null) {
                	title.setText(ei.title);
                }
                
                /* Show appropriate image based on position. */
            	if(position == 1 || position == 2 || position == 3 || position == 4 && hasCuisine) {
            		image.setVisibility(View.VISIBLE);
            		image.setImageResource(imageArray.get(position - 1));
            	}
            }
        }

        return v;
    }

}
