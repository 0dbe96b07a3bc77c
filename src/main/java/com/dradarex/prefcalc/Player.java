package com.dradarex.prefcalc;

import java.io.Serializable;
import java.util.ArrayList;

public class Player implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Name = "";
	public Score FinalScore = new Score();
	public ArrayList<Score> Scores = null;
	/**
	 * The number of scores each player holds. Static and mutable, so a new value only affects
	 * Players constructed afterwards.
	 */
	public static int SCORES = 5;
	public Player() {
		super();
		Scores = new ArrayList<Score>();
		for (int i=0; i<SCORES; i++) {
			Scores.add( new Score() );
		}
	}
	protected void init() {
		// Only FinalScore is null-checked; Scores must be non-null here.
		if (FinalScore != null)
			FinalScore.Value = 0;
		for (Score s : Scores) {
			s.Value = 0;
		}
	} 
}
