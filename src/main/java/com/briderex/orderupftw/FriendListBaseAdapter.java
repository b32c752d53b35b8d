/*
 * Binds a list of Facebook friends to rows that show the friend's name, a play-or-invite label and
 * a photo. getView reuses inflated rows through a ViewHolder kept in the row tag. It then starts a
 * GetImageTask, which downloads the photo off the main thread with fetchImage and hands the bitmap
 * back in onPostExecute. Each holder keeps the URL it currently shows and the task it last
 * started, so a recycled row can abandon its old download and ignore a late result.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FriendListBaseAdapter extends BaseAdapter {

	Context mContext;
    private LayoutInflater l_Inflater;
    /**
     * Static, so every instance of the adapter reads the list passed to the most recent
     * constructor.
     */
    private static ArrayList<FacebookController.Friend> itemDetailsArrayList;
    private int mListLength;
    boolean mPlayMode;
    
    public FriendListBaseAdapter(Context context, ArrayList<FacebookController.Friend> results, boolean play_mode) {
        itemDetailsArrayList = results;
		mListLength = itemDetailsArrayList.size();
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
        mPlayMode = play_mode;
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

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
    		convertView = l_Inflater.inflate(R.layout.friend_listing, null);
    		
    		holder = new ViewHolder();
    		holder.txt_friendName = (TextView) convertView.findViewById(R.id.friend_name);
    		holder.txt_friendCommand = (TextView) convertView.findViewById(R.id.friend_command);
    		holder.img_friend = (ImageView) convertView.findViewById(R.id.friend_photo);
    		holder.task = new GetImageTask();
    		convertView.setTag(holder);
        } else {
   			holder = (ViewHolder)convertView.getTag();
        }
        
        FacebookController.Friend friend = itemDetailsArrayList.get(position);        
        
        holder.txt_friendName.setText(friend.mUserRealName);
		// In play mode every friend reads as play; otherwise only friends who have the app do, and
		// the rest read as invite.
		if (mPlayMode || friend.mHasApp) {
			holder.txt_friendCommand.setText(mContext.getResources().getString(R.string.play));
		} else {
			holder.txt_friendCommand.setText(mContext.getResources().getString(R.string.invite));
		}
        
        String url = friend.mUserImage;
        // Recorded before the download starts so onPostExecute can tell whether the row still
        // shows this friend.
        holder.img_friend_url = url;
        
		Bitmap drawable = null;
        if (drawable == null) {
			// Cancels the download started for this row's previous binding; the placeholder icon
			// shows until the new download finishes.
			holder.task.cancel(true);
			holder.img_friend.setImageResource(R.drawable.icon);
			TaskData data = new TaskData();
			data.mHolder = holder;
			data.mURL = url;
			holder.task = new GetImageTask();
			holder.task.execute(data);
        } else {
            holder.img_friend.setImageBitmap(drawable);
        }
		// setScaleX and setScaleY exist only from API level 11; on older platforms the call throws
		// an Error that the empty catch swallows, leaving the photo unscaled.
		try {
			holder.img_friend.setScaleX(0.85f);
			holder.img_friend.setScaleY(0.85f);
		} catch (Throwable t) {
		}

		return convertView;
    }
    
    /**
     * Bundles the URL and the target holder so one execute argument carries both to the background
     * task.
     */
    public class TaskData
    {
		String mURL;
		ViewHolder mHolder;
    };
    
    /**
     * Runs on the background thread from doInBackground. Returns null, after logging, for a
     * malformed URL or an IO failure, and BitmapFactory also yields null when the bytes don't
     * decode as an image.
     */
    private Bitmap fetchImage(String urlstr) {
        HttpURLConnection c = null;
        try {
            URL url = new URL(urlstr);
            c = (HttpURLConnection) url.openConnection();
            c.setDoInput(true);
            c.connect();
            InputStream is = c.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + urlstr);
        } catch (IOException e) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
        } finally {
            // Releases the stream and the socket, on success and on error alike
            if (c != null) c.disconnect();
        }
        return null;
    }

	static class ViewHolder {
        TextView txt_friendName;
        TextView txt_friendCommand;
        ImageView img_friend;
        String img_friend_url;
        GetImageTask task;
    }
    
	/**
	 * Copies the holder and URL into fields in doInBackground so onPostExecute, which runs on the
	 * main thread, can compare them against the holder's current URL.
	 */
	class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> {
		ViewHolder mHolder;
		String mURL;
		@Override
		protected Bitmap doInBackground(TaskData... params) {
			mHolder = params[0].mHolder;
			mURL = params[0].mURL;
			return fetchImage(mURL);
		}
	
		@Override
		protected void onPostExecute(Bitmap bitmapResult) {
			super.onPostExecute(bitmapResult);
			// The holder may have been rebound to another friend while downloading; only a
			// matching URL may set the image.
			// A failed fetch keeps the placeholder icon.
			if (bitmapResult != null && mHolder.img_friend_url.compareTo(mURL) == 0) {
				mHolder.img_friend.setImageBitmap(bitmapResult);
			}
		}
	}
}
