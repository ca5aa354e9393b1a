/*
 * Builds the navigation drawer rows from a JSON array of sections, each with a "title" and an
 * "items" array of objects with "title" and "img". The constructor flattens them into
 * index-aligned lists: one header row per section, followed by its items. It also initialises the
 * shared ImageLoader. getView draws a row as a header or an item depending on whether its text is
 * a section title. Item rows load their icon from the "img" URL and use the Singleton's
 * slideOutSelectionPosition to choose the selected row.
 */
package com.Dordaren.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Dordaren.R;
import com.Dordaren.Singleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NavDrawerListAdapter extends BaseAdapter {
	
	/**
	 * Row index n refers to the same entry here, in allCategoriesArray and in urlCategoriesArray.
	 * For example, [{title:"Food", items:[{title:"Pizza"},{title:"Tacos"}]}] gives rows "FOOD",
	 * "Pizza" and "Tacos", with URLs "", the Pizza img and the Tacos img.
	 */
	public ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
	private Context context;
	ArrayList<String> allCategoriesArray = new ArrayList<String>();
	ArrayList<String> titleCategoriesArray = new ArrayList<String>();
	ArrayList<String> urlCategoriesArray = new ArrayList<String>();
	JSONArray categoriesData;
	
	Singleton singleton;

	public NavDrawerListAdapter(Context context, JSONArray categoriesData) {
		this.context = context;
		this.categoriesData = categoriesData;
		singleton = Singleton.getInstance();
		
		// With null data the loop below never runs, and the adapter has zero rows.
		if (categoriesData == null)
		{
			System.out.println("NavDrawerListAdapter - categoriesData is null...");
		}

		// For organizing the headers and category item into one single array we have to do 
		// some collection and parsing for the headers for right positioning in the drawer list(inside AllCategoriesArray)
		for(int i = 0; categoriesData != null && i < categoriesData.length(); i++){
			// A JSON error stops the rest of that section only; rows already added are kept, and
			// the loop moves on to the next section.
			try {
				// Headers are uppercased, so "Food" becomes "FOOD", and they get icon id 0 and an
				// empty URL.
				String sectionTitle = categoriesData.getJSONObject(i).getString("title").toUpperCase();
				allCategoriesArray.add(sectionTitle);
				titleCategoriesArray.add(sectionTitle);
				urlCategoriesArray.add("");
				navDrawerItems.add(new NavDrawerItem(sectionTitle, 0));
				
				for(int j = 0; j < categoriesData.getJSONObject(i).getJSONArray("items").length(); j++){
					String categoryTitle = categoriesData.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("title");
					allCategoriesArray.add(categoryTitle);
					
					String categoryURL = categoriesData.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("img");
					urlCategoriesArray.add(categoryURL);
															
					// drawable name for the item: "ic_default_" followed by the lowercased title
					String imageString = "ic_default_" + categoryTitle.toLowerCase();
					// getIdentifier returns 0 when no drawable with that name exists, so such
					// items carry id 0.
					int id = this.context.getResources().getIdentifier(imageString, "drawable", this.context.getPackageName());					
					navDrawerItems.add(new NavDrawerItem(categoryTitle, id));
				}					
			} catch (JSONException e) {
				System.out.println("NavDrawerListAdapter - Error loading NavDrawerListAdapter - (Parsing NavDrawerListAdapter)");
				e.printStackTrace();
			}
		}		
		
		// to add default image when loading
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
    	.cacheInMemory(true)
        .showImageOnLoading(this.context.getResources().getIdentifier("ic_side_walo", "drawable", this.context.getPackageName()))
    	.build();
         
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .defaultDisplayImageOptions(defaultOptions)
        .build();
		
        // This configures the shared ImageLoader used by getItemView, with in-memory caching and
        // the ic_side_walo drawable shown while an image loads.
        ImageLoader.getInstance().init(config);
	}
	
	@Override
	public int getCount() {
		// The count covers every section header plus every item.
		return allCategoriesArray.size();
	}

	@Override
	public Object getItem(int position) {		
		return allCategoriesArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String checkTitle = allCategoriesArray.get(position);
		View view;
		// A row counts as a header when its text is one of the uppercased section titles;
		// otherwise it is drawn as an item.
		if (titleCategoriesArray.contains(checkTitle))
		{
			view = getHeaderView(position, convertView, parent);
		}
		else
		{
			view = getItemView(position, convertView, parent);
		}
		
		return view;
	}
		
	public View getItemView(int position, View convertView, ViewGroup parent){
		// Each call inflates a new row; the convertView passed in is never used.
		View row = null;
		if(row == null)
		{
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    row = inflater.inflate(R.layout.drawer_list_item, null);
		}
		
		ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);
		TextView txtTitle = (TextView) row.findViewById(R.id.title);
		ImageView imgCheckMark = (ImageView) row.findViewById(R.id.imageView_drawer_checkMark);
		
		// check the item title against the selected industry
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		// The first item matching the chosen industry sets the selection and brings it into view,
		// and only while the position is still 0, so a later match never moves it.
		if (txtTitle.getText().equals(singleton.getIndustry()) && singleton.slideOutSelectionPosition == 0)
		{
			singleton.slideOutSelectionPosition = position;
			((ListView)parent).setSelection(singleton.slideOutSelectionPosition);
		}
		

		// The counter flag on the selected entry is set on every item draw and is never cleared
		// here, so an entry that was once selected keeps its check mark.
		navDrawerItems.get(singleton.slideOutSelectionPosition).setCounterVisibility(true);
		
		((ListView)parent).setItemChecked(singleton.slideOutSelectionPosition, true);
				
		// Only item rows get here, so the URL is the item's "img" value, not a header's empty
		// string.
		ImageLoader.getInstance().displayImage(urlCategoriesArray.get(position), imgIcon);
				
		if(navDrawerItems.get(position).getCounterVisibility())
		{
			imgCheckMark.setVisibility(View.VISIBLE);
		}
		else
		{
			imgCheckMark.setVisibility(View.INVISIBLE);
		}
				
		return row;		
	}
	
	/**
	 * Header rows show only the section title, with no icon or check mark.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent){
		View row = null;
		if(row == null)
		{
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    row = inflater.inflate(R.layout.drawer_list_header, null);
		}

		TextView txtTitle = (TextView) row.findViewById(R.id.title);
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		
		return row;
		
	}
}
