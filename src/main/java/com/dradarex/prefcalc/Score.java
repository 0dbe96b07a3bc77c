/*
 * Holds one integer score with its kind; the path and text coordinates are transient, so
 * serialization keeps only Type and Value.
 */
package com.dradarex.prefcalc;

import android.graphics.Path;

import java.io.Serializable;

public class Score implements Serializable {
	public enum ScoreType {
		Normal,
		Edited,
		Final
	}
	private static final long serialVersionUID = 1L;
	public transient Path Path = null; 
	public transient float TextX = -1.0f;
	public transient float TextY = -1.0f;
	public ScoreType Type = ScoreType.Normal;
	public int Value = 0;
}
