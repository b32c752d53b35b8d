/*
 * Binds a list of upgrade entries to list rows and downloads each row's image in the background.
 * getView reuses rows through a ViewHolder kept as the view's tag. It fills in the name,
 * description and buy/equip button, shows a placeholder icon, and starts a GetImageTask for the
 * entry's image. The task fetches the bitmap off the UI thread with fetchImage. It applies the
 * bitmap on the UI thread only if the holder still holds the URL the task was started for. Rows
 * for entries marked empty have every widget hidden and are disabled.
 */
package com.briderex.orderupftw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CustomizeListBaseAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the list that every instance reads; positions index
	 * straight into it.
	 */
	private static ArrayList<UpgradeItem> itemDetailsArrayList;

	private LayoutInflater l_Inflater;
	Context mContext;

	public CustomizeListBaseAdapter(Context context, ArrayList<UpgradeItem> items) {
		itemDetailsArrayList = items;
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
	 * Disabling empty entries means taps on those rows are not delivered as item clicks.
	 */
	public boolean isEnabled(int position)
	{
	  UpgradeItem item = itemDetailsArrayList.get(position);
	  return !(item.empty);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row: inflate it, look up its widgets once and cache
		// them in the tag for later reuse.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.customize_entry, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.txt_desc = (TextView) convertView.findViewById(R.id.item_desc);
			holder.txt_equip_cost = (TextView) convertView.findViewById(R.id.equip_buy_text);
			holder.view_button = (FrameLayout) convertView.findViewById(R.id.equip_buy_button);
			holder.img_upgrade = (ImageView) convertView.findViewById(R.id.item_image);
			holder.task = new GetImageTask();
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		UpgradeItem item = itemDetailsArrayList.get(position);
		
		// A recycled row may last have shown a different kind of entry, so both branches set every
		// widget's visibility explicitly.
		if (item.empty) {
			holder.txt_name.setVisibility(View.GONE);
			holder.txt_desc.setVisibility(View.GONE);
			holder.view_button.setVisibility(View.GONE);
			holder.img_upgrade.setVisibility(View.GONE);
			holder.txt_equip_cost.setVisibility(View.GONE);
			
		} else {
			holder.txt_name.setVisibility(View.VISIBLE);
			holder.txt_desc.setVisibility(View.VISIBLE);
			holder.view_button.setVisibility(View.VISIBLE);
			holder.img_upgrade.setVisibility(View.VISIBLE);
			holder.txt_equip_cost.setVisibility(View.VISIBLE);

			holder.txt_name.setText(item.upgrade_name);
			holder.txt_desc.setText(item.upgrade_description);
			
			// There are three button states: not owned shows the cost, owned but not equipped
			// shows the equip label, and equipped hides the button.
			if (item.is_purchased == false) {
				holder.view_button.setVisibility(View.VISIBLE);
				holder.txt_equip_cost.setText("" + item.upgrade_cost);
			} else {
				if (item.is_equipped) {
					holder.view_button.setVisibility(View.GONE);
				} else {
					holder.view_button.setVisibility(View.VISIBLE);
					holder.txt_equip_cost.setText(mContext.getResources().getString(R.string.equip));
				}
			}
			String url = item.upgrade_image;
			holder.img_upgrade_url = url;
			
			Bitmap bmp = null;
			
			if (bmp == null) {
				// Stops the download a recycled row may still be running. A cancelled AsyncTask
				// gets onCancelled instead of onPostExecute, so the older image is never applied
				// to this row.
				holder.task.cancel(true);
				holder.img_upgrade.setImageResource(R.drawable.icon);
				TaskData new_data = new TaskData();
				new_data.mHolder = holder;
				new_data.mURL = url;
				holder.task = new GetImageTask();
				holder.task.execute(new_data);
			} else {
				holder.img_upgrade.setImageBitmap(bmp);
			
			}
			// The catch keeps rows working on platforms where View lacks setScaleX and setScaleY.
			try {
				holder.img_upgrade.setScaleX(0.85f);
			    holder.img_upgrade.setScaleY(0.85f);
			} catch (Throwable t) {}
		}
		
		return convertView;
	}

    /**
     * Blocking download, called from doInBackground. It returns null for a malformed URL, an I/O
     * error or data BitmapFactory cannot decode, and onPostExecute then sets that null, clearing
     * the placeholder.
     */
    private Bitmap fetchImage(String urlstr) {
        Bitmap bmp = null;
        HttpURLConnection c = null;
        try {
           URL url = new URL(urlstr);
           c = (HttpURLConnection)url.openConnection();
           c.setDoInput( true );
           c.connect();
           InputStream is = c.getInputStream();
           bmp = BitmapFactory.decodeStream(is);
           
        } catch( MalformedURLException exception ) {
        	Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + urlstr);
        } catch( IOException exception ) {
        	Log.d("RemoteImageHandler", "fetchImage IO exception: " + exception);
        } finally {
        	// Releases the stream and the socket, on success and on error alike
        	if (c != null) c.disconnect();
        }
        return(bmp);
     }

    
	class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> {    

		ViewHolder mHolder;
		String mURL;
		/**
		 * Runs on a worker thread. It keeps the holder and URL on the task so that onPostExecute,
		 * on the UI thread, can compare them.
		 */
		protected Bitmap doInBackground(TaskData... data) {

			mHolder = data[0].mHolder;
			mURL = data[0].mURL;
			
			return fetchImage(mURL);
		}
	
        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // Only apply the image if the row still shows the same URL
            if (mHolder.img_upgrade_url.compareTo(mURL) == 0) {
               mHolder.img_upgrade.setImageBitmap(bmp);
            }
        } 
	}
	
	/**
	 * One is created per inflated row and travels with it through recycling. img_upgrade_url
	 * always holds the most recent URL requested for that row.
	 */
	static class ViewHolder {
		TextView txt_name;
		TextView txt_desc;
		TextView txt_equip_cost;
		FrameLayout view_button;
		ImageView img_upgrade;
		GetImageTask task;
		String img_upgrade_url;
	}
	
	public class TaskData {
		ViewHolder mHolder;
		String mURL;		
	}
}
