/*
 * Adapter that renders inbox rows from three parallel string lists: message text, date and status.
 * The ArrayAdapter is built on the description list, so that list sets the row count; the date and
 * status lists must have at least as many entries, read at the same position.
 */
package com.Dordaren;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InboxCustomList extends ArrayAdapter<String>{
	
	Singleton singleton;
	
	//holds message descriptions like "discount" or date
	List<String> message = new ArrayList<String>();
	
	//holds message dates
	List<String> messageDate = new ArrayList<String>();
	
	//holds message statuses, "T" hides the status image
	List<String> messageStatus = new ArrayList<String>();
	
	//reading in the context of the includer
	private final Activity context;
	
	
	public InboxCustomList(Activity context,
			List<String> listMessageDescription, List<String> listMessageDate,List<String> listMessageStatus) {
		super(context, R.layout.inbox_list, listMessageDescription);
		// The lists passed in are stored by reference, not copied, so later changes to them show
		// on the next redraw.
		this.context = context;
		
		//save the list of messages in a local array
		message = listMessageDescription;
				
		//save the list of messages dates in a local array
		messageDate = listMessageDate;
		
		//save the list of messages statuses in a local array
		messageStatus = listMessageStatus;


	}
	
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the view passed in is not reused.
        View rowView= inflater.inflate(R.layout.inbox_list, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.textView_messageCenter_message);
        
        
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_messageCenter_image);
		TextView txtDistance = (TextView) rowView.findViewById(R.id.textView_messageCenter_date);
        
	    ImageView statusImage = (ImageView) rowView.findViewById(R.id.imageView_messageCenter_status);
				
		txtTitle.setText(message.get(position));
		imageView.setVisibility(View.VISIBLE);

		txtDistance.setText(messageDate.get(position));
		
		// Only the exact string "T" hides the status icon; any other value leaves it as the layout
		// sets it, and INVISIBLE keeps its space in the row.
		if(messageStatus.get(position).equals("T")){
			statusImage.setVisibility(View.INVISIBLE);
		}
		
		singleton = Singleton.getInstance();

        return rowView;
    }

}
