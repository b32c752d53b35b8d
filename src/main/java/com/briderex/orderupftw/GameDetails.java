/*
 * Holds what one game row shows about a match: the opponent's name, comment and photo URL, the
 * turn and round numbers, and whether the player may move or nudge. Every field except yourMove
 * has a setter; yourMove is set only through the full constructor.
 */
package com.briderex.orderupftw;

public class GameDetails {

    private String opponentName;
    private String opponentComment;
    private String opponentPhotoURL;
    private int    player_turn;
    private int    currentRound;
    private boolean canNudgeOpponent;
    private boolean yourMove;

    /**
     * Leaves the strings null, the numbers 0 and both flags false.
     */
    public GameDetails() {};
    
    /**
     * Takes mymove before canNudge, the reverse of the field order, so callers must pass the two
     * flags in this order.
     */
    public GameDetails(String name, String comment, String photoURL,
    					int turn, int round, boolean mymove, boolean canNudge) {

    	opponentName = name;
    	opponentComment = comment;
    	opponentPhotoURL = photoURL;
    	player_turn = turn;
    	currentRound = round;
    	canNudgeOpponent = canNudge;
    	yourMove = mymove;
    }
    
    public String getOpponentName() {
        return opponentName;
    }
    
    public void setOpponentName(String name) {
    	opponentName = name;
    }

    public String getOpponentComment() {
        return opponentComment;
    }
    
    public void setOpponentComment(String comment) {
    	opponentComment = comment;
    }

    public String getOpponentPhotoURL() {
        return opponentPhotoURL;
    }
    
    public void setOpponentPhotoURL(String adr) {
    	opponentPhotoURL = adr;
    }

    public int getPlayerTurn() {
        return player_turn;
    }
    
    public void setPlayerTurn(int turn) {
    	player_turn = turn;
    }
    
    public int getRound() {
        return currentRound;
    }
    
    public void setRound(int round) {
    	currentRound = round;
    }
    
    public boolean canNudgeOpponent() {
    	return canNudgeOpponent;
    }
    
    public void setCanNudgeOpponent(boolean canNudge) {
    	canNudgeOpponent = canNudge;
    }
    
    public boolean isYourMove() {
    	return yourMove;
    }
}
