/*
 * Carries one finished match's result text and each player's name, score and image name for the
 * match history list. The constructor always sets empty to false; rows whose item has empty set to
 * true are drawn blank.
 */
package com.briderex.orderupftw;

public class HistoryItem {
	
	String result;
	
	String player_1_name;
	String player_1_image;
	int    player_1_score;

	String player_2_name;
	String player_2_image;
	int    player_2_score;

	boolean empty;
	
	public HistoryItem(String res, String p1_name, String p2_name,
							int p1_score, int p2_score, 
							String p1_image, String p2_image) {
		result = res;

		player_1_name = p1_name;
		player_2_name = p2_name;

		player_1_score = p1_score;
		player_2_score = p2_score;

		player_1_image = p1_image;
		player_2_image = p2_image;
		
		empty = false;
	}
}
