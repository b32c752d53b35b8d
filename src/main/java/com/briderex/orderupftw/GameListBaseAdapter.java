/*
 * Drives a main-menu list that mixes fixed menu rows with one row per running game. Row types are
 * chosen by position: the first three and the last six positions are menu slots, and everything
 * between is a game from the GameDetails list. getLayoutId maps each type to a layout, and getView
 * inflates it once and fills a ViewHolder only for game rows. Those rows fetch the opponent's
 * photo in a GetImageTask whose result is applied only if the row still shows that photo's URL. A
 * remote configuration value decides whether the second slot is shown.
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

import com.fusepowered.fuseapi.FuseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GameListBaseAdapter extends BaseAdapter {

	Context mContext;
    private LayoutInflater l_Inflater;
    /**
     * Static, so every adapter instance reads the list passed to the latest constructor. Menu rows
     * occupy positions in it too, since getCount returns its size, but their entries are never
     * read.
     */
    private static ArrayList<GameDetails> itemDetailsArrayList;
    /**
     * Captured once at construction; getItemViewType counts the trailing menu rows from this
     * length, not from the list's current size.
     */
    private int mListLength;
    
    /**
     * Values run from 0 to 9 with no gaps because the framework requires each view type to be
     * below getViewTypeCount.
     */
    private final int vVIEW_TYPE_CreateGame			= 0;
    private final int vVIEW_TYPE_PlayBattleMonsters	= 1;
    private final int vVIEW_TYPE_ListHeader			= 2;
    private final int vVIEW_TYPE_ListItem			= 3;
    private final int vVIEW_TYPE_ListFooter			= 4;
    private final int vVIEW_TYPE_Shop				= 5;
    private final int vVIEW_TYPE_Settings			= 6;
    private final int vVIEW_TYPE_Follow				= 7;
    private final int vVIEW_TYPE_HowToPlay			= 8;
    private final int vVIEW_TYPE_PlayOU2GO			= 9;
    private final int vVIEW_TYPE_Count 				= 10;
    
    public GameListBaseAdapter(Context context, ArrayList<GameDetails> results) {
        itemDetailsArrayList = results;
		mListLength = itemDetailsArrayList.size();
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
     * The switch is checked first, so it wins over the tail rules on short lists. With mListLength
     * 12, position 11 is PlayOU2GO, 10 HowToPlay, 9 Follow, 8 Settings, 7 Shop and 6 ListFooter,
     * while 3 to 5 are game rows. With mListLength 8, position 2 stays ListHeader although 8 minus
     * 6 is also 2.
     */
    public int getItemViewType(int position) {
		switch (position) {
		case 0: return vVIEW_TYPE_CreateGame;			
		case 1: return vVIEW_TYPE_PlayBattleMonsters;	
		case 2: return vVIEW_TYPE_ListHeader;			
		}
		if (position == mListLength-1) return vVIEW_TYPE_PlayOU2GO;				
		if (position == mListLength-2) return vVIEW_TYPE_HowToPlay;				
		if (position == mListLength-3) return vVIEW_TYPE_Follow;				
		if (position == mListLength-4) return vVIEW_TYPE_Settings;				
		if (position == mListLength-5) return vVIEW_TYPE_Shop;				
		if (position == mListLength-6) return vVIEW_TYPE_ListFooter;			
		return vVIEW_TYPE_ListItem;					
	}

	@Override
	public int getViewTypeCount() {
		return vVIEW_TYPE_Count;
	}
	
	/**
	 * Only game rows respond to selection; all menu, header and footer rows are disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		return  type == vVIEW_TYPE_ListItem;
	}
	
	public int getLayoutId(int position) {
		int type = getItemViewType(position);
		switch (type) {
		case vVIEW_TYPE_ListItem:			return R.layout.game_listing;
		case vVIEW_TYPE_ListHeader:			return R.layout.game_listing_header;
		case vVIEW_TYPE_ListFooter:			return R.layout.game_listing_footer;
		case vVIEW_TYPE_CreateGame:			return R.layout.mainmenu_create_game;
		case vVIEW_TYPE_Follow:				return R.layout.mainmenu_follow;
		case vVIEW_TYPE_Settings:			return R.layout.mainmenu_settings;
		case vVIEW_TYPE_HowToPlay:			return R.layout.mainmenu_how_to_play;
		case vVIEW_TYPE_Shop:				return R.layout.mainmenu_shop;
		case vVIEW_TYPE_PlayOU2GO: 			return R.layout.mainmenu_play_ou2go;
		case vVIEW_TYPE_PlayBattleMonsters: {
			// The second slot gets its own layout only when the remote value equals "true"
			// ignoring case; a null or any other value gives the empty-slot layout.
			String bm = FuseAPI.getGameConfigurationValue("show_battle_monsters");
			if (bm != null && bm.equalsIgnoreCase("true")) {
				return R.layout.mainmenu_play_bm;			
			} else {
				return R.layout.mainmenu_empy_slot;
			}
		}
		}
		// Reached only for a type the switch lacks, which getItemViewType never returns.
		return 0;
	}
	
    /**
     * Runs on the background thread from doInBackground. Returns null, after logging, for a
     * malformed URL or an IO failure, and also when the stream does not decode as an image.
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

    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		int type = getItemViewType(position);
		
		ViewHolder holder;
        // Inflated only when there is no view to reuse; the framework recycles views by view type,
        // so a reused view already has this position's layout and holder.
        if (v == null) {
			v = l_Inflater.inflate(getLayoutId(position), null);
        	
        	holder = new ViewHolder();
        	
			// Only game rows fill the holder; menu rows get an empty holder so the tag is never
			// null.
			if (type == vVIEW_TYPE_ListItem) {
				holder.txt_roundNumber = (TextView) v.findViewById(R.id.round_number);
				holder.txt_opponentName = (TextView) v.findViewById(R.id.username);
				holder.txt_moveText = (TextView) v.findViewById(R.id.player_turn);
				holder.txt_opponentComment = (TextView) v.findViewById(R.id.comment);
				holder.txt_newChallenge = (TextView) v.findViewById(R.id.new_challenge);
				holder.view_roundInfo = v.findViewById(R.id.round_info);
				holder.playButton = (FrameLayout) v.findViewById(R.id.play_button);
				holder.nudgeButton = (FrameLayout) v.findViewById(R.id.nudge_button);

        		holder.img_opponent = (ImageView) v.findViewById(R.id.photo);
			} else if (type == vVIEW_TYPE_PlayOU2GO && OrderUpFTWActivity.sActivity.isAmazonBuild()) {
				// nothing
			} else if (type == vVIEW_TYPE_PlayBattleMonsters) {
				String bm = FuseAPI.getGameConfigurationValue("show_battle_monsters");
				// Repeats the configuration check from getLayoutId so that the empty slot is also
				// collapsed out of the list.
				if (bm == null || !bm.equalsIgnoreCase("true")) {
					v.setVisibility(View.GONE);
				}
			}
      		v.setTag(holder);
        } else {
        	holder = (ViewHolder) v.getTag();
        }
        
        if (type == vVIEW_TYPE_ListItem) {
        	
			GameDetails game = itemDetailsArrayList.get(position);
			String myMoveString = mContext.getResources().getString(R.string.your_move);
			String theirMoveString = mContext.getString(R.string.their_move);
			
			// String concatenation turns the round number into text.
			String round_str = "" + game.getRound();
			holder.txt_roundNumber.setText(round_str);
			holder.txt_opponentName.setText(game.getOpponentName());
			holder.txt_opponentComment.setText(game.getOpponentComment());
			holder.txt_moveText.setText(
					game.isYourMove() ? myMoveString : theirMoveString);

            if (game.isYourMove()) {
	            holder.playButton.setVisibility(View.VISIBLE);
            } else {
	            holder.playButton.setVisibility(View.GONE);
            }
            
			if (game.canNudgeOpponent()) {
		        holder.nudgeButton.setVisibility(View.VISIBLE);
			} else {
		        holder.nudgeButton.setVisibility(View.GONE);
			}

            // A first-round game where it is the player's move and the turn is 2 is shown as a new
            // challenge, with the round details hidden; every other game shows the round details.
            if (game.getRound() == 1 && game.getPlayerTurn() == 2
            		&& game.isYourMove()) {
            	holder.txt_newChallenge.setVisibility(View.VISIBLE);
            	holder.view_roundInfo.setVisibility(View.GONE);
            } else {
            	holder.txt_newChallenge.setVisibility(View.GONE);
            	holder.view_roundInfo.setVisibility(View.VISIBLE);
        	}
            
            String url = game.getOpponentPhotoURL();
            // Stored before the download so onPostExecute can reject a bitmap meant for an earlier
            // binding of this recycled row.
            holder.opponentImageURL = url;
            
			Bitmap drawable = null;
	        if (drawable == null) {
				// The placeholder stays until the download finishes. A new task starts on every
				// bind and earlier tasks for the row keep running, with their results filtered by
				// the URL check.
				holder.img_opponent.setImageResource(R.drawable.icon);
				TaskData data = new TaskData();
				data.mHolder = holder;
				data.mURL = url;
				GetImageTask task = new GetImageTask();
				task.execute(data);
	        } else {
	            holder.img_opponent.setImageBitmap(drawable);
	        }
			// setScaleX and setScaleY exist only from API level 11; on older platforms the Error
			// is swallowed and the photo stays unscaled.
			try {
				holder.img_opponent.setScaleX(0.85f);
				holder.img_opponent.setScaleY(0.85f);
			} catch (Throwable t) {
			}
        }
        
        return v;
    }
    
	/**
	 * Caches a game row's child views and the photo URL currently bound to it.
	 */
	public class ViewHolder {
        TextView txt_roundNumber;
        TextView txt_opponentName;
        TextView txt_moveText;
        TextView txt_opponentComment;
        ImageView img_opponent;
        String opponentImageURL;
        TextView txt_newChallenge;
        View view_roundInfo;

        FrameLayout playButton;
        FrameLayout nudgeButton;
    }
    
    public class TaskData
    {
		String mURL;
		ViewHolder mHolder;
    };
    
	/**
	 * Saves the holder and URL in fields during doInBackground for the main-thread check in
	 * onPostExecute.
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
			// Only applies the bitmap when the holder still shows the URL this task fetched.
			// A failed fetch keeps the placeholder icon.
			if (bitmapResult != null && mHolder.opponentImageURL.compareTo(mURL) == 0) {
				mHolder.img_opponent.setImageBitmap(bitmapResult);
			}
		}
	}
}
