/*
 * Shows finished matches as rows with a result icon and each player's name, score and image.
 * getView reuses rows through a ViewHolder in the view tag and hides every child view for items
 * marked empty. For other items it picks the result icon from the result text and looks up each
 * player's image as a drawable resource by name. No row is selectable.
 */
package com.briderex.orderupftw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MatchHistoryListBaseAdapter extends BaseAdapter {

	Context mContext;
    private LayoutInflater l_Inflater;
    /**
     * Static, so every instance reads the list passed to the most recent constructor.
     */
    private static ArrayList<HistoryItem> itemDetailsArrayList;
    
    public MatchHistoryListBaseAdapter(Context context, ArrayList<HistoryItem> results) {
        itemDetailsArrayList = results;
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public int getCount() {
        return itemDetailsArrayList.size();
    }

    public Object getItem(int position) {
        return itemDetailsArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
	/**
	 * Every row is disabled; the lookup still throws for a position outside the list.
	 */
	@Override
	public boolean isEnabled(int position) {
		HistoryItem item = itemDetailsArrayList.get(position);
		return false;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	
        if (convertView == null) {
        	convertView = l_Inflater.inflate(R.layout.match_history_entry, null);
        	
        	holder = new ViewHolder();
        	holder.result = (ImageView) convertView.findViewById(R.id.result);

        	holder.player_1_name = (TextView) convertView.findViewById(R.id.player_1_name);
        	holder.player_1_score = (TextView) convertView.findViewById(R.id.player_1_score);
        	holder.player_1_image = (ImageView) convertView.findViewById(R.id.player_1_image);

        	holder.player_2_name = (TextView) convertView.findViewById(R.id.player_2_name);
        	holder.player_2_score = (TextView) convertView.findViewById(R.id.player_2_score);
        	holder.player_2_image = (ImageView) convertView.findViewById(R.id.player_2_image);

        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
		HistoryItem item = itemDetailsArrayList.get(position);
		
		// An empty item hides all seven views, leaving a blank row. The else branch must make them
		// all visible again because a recycled row may have been hidden.
		if (item.empty) {
	        holder.result.setVisibility(View.GONE);

	        holder.player_1_name.setVisibility(View.GONE);
	        holder.player_1_score.setVisibility(View.GONE);
	        holder.player_1_image.setVisibility(View.GONE);

	        holder.player_2_name.setVisibility(View.GONE);
	        holder.player_2_score.setVisibility(View.GONE);
	        holder.player_2_image.setVisibility(View.GONE);
		} else {
	        holder.result.setVisibility(View.VISIBLE);

	        holder.player_1_name.setVisibility(View.VISIBLE);
	        holder.player_1_score.setVisibility(View.VISIBLE);
	        holder.player_1_image.setVisibility(View.VISIBLE);

	        holder.player_2_name.setVisibility(View.VISIBLE);
	        holder.player_2_score.setVisibility(View.VISIBLE);
	        holder.player_2_image.setVisibility(View.VISIBLE);

	        // Compared ignoring case: "loss" and "tie" pick their own icons, and any other text,
	        // such as "win", shows the win icon. The result must not be null.
	        if (item.result.compareToIgnoreCase("loss") == 0)
	        	holder.result.setImageResource(R.drawable.icon_loss);
	        else if (item.result.compareToIgnoreCase("tie") == 0)
	        	holder.result.setImageResource(R.drawable.icon_tie);
	        else
	        	holder.result.setImageResource(R.drawable.icon_win);

	        holder.player_1_name.setText(item.player_1_name);
	        holder.player_2_name.setText(item.player_2_name);
	        
			// String concatenation turns each score into text.
			String score_1 = "" + item.player_1_score;
			String score_2 = "" + item.player_2_score;
	        holder.player_1_score.setText(score_1);
	        holder.player_2_score.setText(score_2);

	        try {
	        	// The image name is looked up as a drawable in this package; an unknown name gives
	        	// id 0, getDrawable throws, and the view is cleared so a recycled row shows no
	        	// other match's image.
	        	Drawable gfx = OrderUpFTWActivity.sActivity.getResources().getDrawable(
	                  OrderUpFTWActivity.sActivity.getResources().getIdentifier(item.player_1_image, "drawable", OrderUpFTWActivity.sActivity.getPackageName()));
	              if(gfx != null)
	            	  holder.player_1_image.setImageDrawable(gfx);
	    		// setScaleX and setScaleY exist only from API level 11; on older platforms the
	    		// Error is swallowed and the image stays unscaled.
	    		try {
	    			holder.player_1_image.setScaleX(0.85f);
	    			holder.player_1_image.setScaleY(0.85f);
	    		} catch (Throwable t) {
	    		}
	          } catch (Resources.NotFoundException e) {
	              System.out.println("NotFoundException exception "+e); 
	              holder.player_1_image.setImageDrawable(null);
	          }
	        
	        try {
	        	// Same lookup for player 2; an unknown name again clears the view.
	        	Drawable gfx = OrderUpFTWActivity.sActivity.getResources().getDrawable(
	                  OrderUpFTWActivity.sActivity.getResources().getIdentifier(item.player_2_image, "drawable", OrderUpFTWActivity.sActivity.getPackageName()));
	              if(gfx != null)
	            	  holder.player_2_image.setImageDrawable(gfx);
	    		try {
	    			holder.player_2_image.setScaleX(0.85f);
	    			holder.player_2_image.setScaleY(0.85f);
	    		} catch (Throwable t) {
	    		}
	          } catch (Resources.NotFoundException e) {
	              System.out.println("NotFoundException exception "+e); 
	              holder.player_2_image.setImageDrawable(null);
	          }
		}

 		return convertView;
    }
    
	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
        // result (win / loss / tie)
        ImageView result;

        // player 1 UI stuff
        TextView player_1_name;
        TextView player_1_score;
        ImageView player_1_image;

        // player 2 UI stuff
        TextView player_2_name;
        TextView player_2_score;
        ImageView player_2_image;
    }
}
