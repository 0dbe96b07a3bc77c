/*
 * Draws a score sheet for three or four players as a rectangle cut into strips and triangles, one
 * region per Score, and turns each player's numbers and name to face that player's side of the
 * screen. `ajustDrawParameters` runs on every size change and writes a Path and a text anchor into
 * each Score held by the host `PuliaActivity`. `onDraw` then reads those Scores back to fill,
 * outline and label the regions. A touch-down hit-tests the same Paths, marks the hit Score as
 * Edited and tells the listener, and `setEditResult` later writes the chosen value and asks the
 * activity to recount. `initDrawData` must run before the view is sized, because it sets `mPula`,
 * which layout, drawing and touch code all read.
 */
package com.dradarex.prefcalc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PuliaView extends View {
	
	/**
	 * Direction text is turned so it reads from a player's seat: Left rotates the canvas by -90
	 * degrees, Right by 90 and UpsideDown by 180, each around the text's anchor point.
	 */
	private enum Rotation {
		Straight,
		Left,
		Right,
		UpsideDown,
	}
	
	/**
	 * Called from `editField` after a touch has marked a score as Edited; the hit is then held in
	 * `mClickedPlayer` and `mClickedScore`.
	 */
	public interface PuliaScoreClickListener {
		void onScoreClicked();
	}
	
	private PuliaScoreClickListener mListener;
	
	/**
	 * Keeps a single listener and replaces any earlier one; null turns notifications off, because
	 * `editField` checks for null.
	 */
	public void setPuliaPlayerClickListener(PuliaScoreClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * These fields hold color resource ids, not colors; each use resolves them through
	 * `getResources().getColor`.
	 */
	public static int BUTTON_TEXT_COLOR = R.color.easy_text_border;
	private int BACK_COLOR = R.color.easy_test_color;
	private int PATH_EDITED_COLOR = R.color.easy_choice;
	private int LINE_COLOR = R.color.easy_text_border;
	private int TEXT_NAME_COLOR = R.color.easy_choice;
	private int TEXT_NORMAL_COLOR = R.color.easy_text_border;
	
	/**
	 * Player and score index of the region hit by the last ACTION_DOWN, or -1 when none was hit;
	 * `setEditResult` writes into this score.
	 */
	public int mClickedPlayer = -1;
	public int mClickedScore = -1;
	
	//final scores text draw parameters
	private int TEXT_EDITED_COLOR = R.color.easy_text_level;
	private int TEXT_FINAL_MINUS_COLOR = R.color.background_new_tag;
	private int TEXT_FINAL_PLUS_COLOR = R.color.green_tag;
	private int PATH_FINAL_COLOR = R.color.easy_odd_row;
	/**
	 * Rounded background drawn behind final scores; it stays null until `makePaints` first runs,
	 * and the Final case in `drawScoreText` skips it while null.
	 */
	private ShapeDrawable mFinalShape = null;
	
	private Paint mLinePaint = new Paint();
	/**
	 * Sample string measured by `makePaints` and `makeNamePaint` to derive both text sizes.
	 */
	private String mMeasureString = "1888";
	private TextPaint mNamePaint = new TextPaint();
	/**
	 * Reused on every draw to gather all score outlines so they can be stroked in one `drawPath`
	 * call.
	 */
	private Path mPath = new Path();
	private Paint mPathPaint = new Paint();
	
	/**
	 * Host activity, cast from the context in `initDrawData`; supplies `mPlayers`, `mPlayersCount`
	 * and `countScore`.
	 */
	private PuliaActivity mPula = null;
	boolean mShowFinalScore = false;
	boolean mShowNames = true;
	/**
	 * Chooses between the two sets of rotations used by `onDraw` for the side players and the top
	 * player.
	 */
	boolean mSideScreenMode = true;
	private TextPaint mTextPaint = new TextPaint();
	
	/**
	 * `mTangent` is height over width, so any point (w, w * mTangent) lies on the diagonal from a
	 * corner; strip corners built this way meet the corner diagonals exactly.
	 */
	private float mWidth, mHeight, mTangent;
	
	private float mVistStripWidth, mVistStripHeight, mPulaStripWidth, mPulaStripHeight;
	private float mVistSectionWidth, mVistSectionHeight;
	private int mVistSectionMultiplier = 0;
	private float mMinWidth, mMinHeight;

	public PuliaView(Context context) {
		super(context);
	}
	
	public PuliaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PuliaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets up the paints and captures the host activity. A ClassCastException follows if the
	 * context is not a `PuliaActivity`.
	 */
	public void initDrawData() {
		mLinePaint.setColor(getResources().getColor(LINE_COLOR));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setAntiAlias(true);
		
		mPathPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setAntiAlias(true);
		
		mTextPaint.setAntiAlias(true);
		
		mNamePaint.setColor(getResources().getColor(TEXT_NAME_COLOR));
		mNamePaint.setAntiAlias(true);
		
		mPula = (PuliaActivity)getContext();
	}

	/**
	 * Rebuilds every region Path and text anchor from the current size. Player 0 sits on the
	 * right, 1 at the bottom, 2 on the left and 3 at the top. In each player's Scores, index 0 is
	 * the innermost region, 1 is the middle band and 2 to 4 are sections of the outer strip. With
	 * no players it returns and leaves the old geometry in place.
	 */
	protected void ajustDrawParameters() {
		if (mPula.mPlayers == null) return;
		//ajust paths
		mWidth = getWidth();
		mHeight = getHeight();
		mTangent = mHeight / mWidth;
		mVistStripWidth = mWidth / 8;
		mVistStripHeight = mVistStripWidth * mTangent;
		mPulaStripWidth = mWidth * 7 / 24;
		mPulaStripHeight = mPulaStripWidth * mTangent;
		// The outer strip on each side is split into `mPlayersCount - 1` sections; with four
		// players an 800x480 view gives sections of 266.67 by 160. The multiplier is the index of
		// the last section: 2 with four players, 1 with three.
		mVistSectionWidth = mWidth / (mPula.mPlayersCount - 1);
		mVistSectionHeight = mHeight / (mPula.mPlayersCount - 1);
		mVistSectionMultiplier = mPula.mPlayersCount - 2;
		// Size of the final-score box and the basis for text size; in the four-player example,
		// min(166.67, 100) = 100 and min(100, 60) = 60.
		mMinWidth = Math.min((mVistSectionWidth - mVistStripWidth), mVistSectionHeight - mVistStripHeight);
		mMinHeight = Math.min((mVistStripWidth), mVistStripHeight);
		// `makePaints` reads `mMinWidth` and `mMinHeight`, so it must run after they are set.
		makePaints();
		
		//for zero player
		Path p0_5 = new Path();
		// With four players the box starts at the inner edge of the middle strip and is centred
		// vertically on that strip's bottom corner line. With three players it sits at the right
		// edge, just below the outer strip's top corner.
		RectF r0_5;
		if (mPula.mPlayersCount == 4) {
			r0_5 = new RectF(mWidth - mPulaStripWidth - 1, mHeight - 1 - mPulaStripHeight - mMinHeight / 2, mWidth - mPulaStripWidth - 1 + mMinWidth,
					mHeight - 1 - mPulaStripHeight + mMinHeight / 2);
		}
		else r0_5 = new RectF(mWidth - mMinWidth, mVistStripHeight, mWidth, mVistStripHeight + mMinHeight);
		p0_5.addRect(r0_5, Path.Direction.CW);
		Score score0_5 = mPula.mPlayers.get(0).FinalScore;
		score0_5.Path = p0_5;
		score0_5.TextX = r0_5.centerX();
		score0_5.TextY = r0_5.centerY();
		score0_5.Type = Score.ScoreType.Final;
		
		Path p0_2 = new Path();
		// Coordinates stop at width - 1 and height - 1 so the outer lines fall on the last pixel
		// column and row inside the view. This path is the lowest section of the right outer
		// strip, from the bottom-right corner up the diagonal to the first section line.
		p0_2.moveTo(mWidth - 1, mHeight - 1);
		p0_2.lineTo(mWidth - 1 - mVistStripWidth, mHeight - 1 - mVistStripHeight);
		p0_2.lineTo(mWidth - 1 - mVistStripWidth, mHeight - 1 - mVistSectionHeight);
		p0_2.lineTo(mWidth - 1, mHeight - 1 - mVistSectionHeight);
		p0_2.lineTo(mWidth - 1, mHeight - 1);
		Score score0_2 = mPula.mPlayers.get(0).Scores.get(2);
		score0_2.Path = p0_2;
		score0_2.TextX = mWidth - mVistStripWidth / 2;
		// Midway between the section line and the strip's inner corner; in the example, 480 - (160
		// + 60) / 2 = 370.
		score0_2.TextY = mHeight - (mVistSectionHeight + mVistStripHeight) / 2;
		
		if (mPula.mPlayersCount == 4) {//0_3
			Path p0_3 = new Path();
			p0_3.moveTo(mWidth - 1, mVistSectionHeight);
			p0_3.lineTo(mWidth - 1 - mVistStripWidth, mVistSectionHeight);
			p0_3.lineTo(mWidth - 1 - mVistStripWidth, mVistSectionHeight * 2);
			p0_3.lineTo(mWidth - 1, mVistSectionHeight * 2);
			p0_3.lineTo(mWidth - 1, mVistSectionHeight);
			Score score0_3 = mPula.mPlayers.get(0).Scores.get(3);
			score0_3.Path = p0_3;
			score0_3.TextX = mWidth - mVistStripWidth / 2;
			score0_3.TextY = mVistSectionHeight * 1.5f;
		}
		
		// Top section of the right outer strip. With four players it stops at the strip corner,
		// because the top-right corner triangle belongs to player 3's strip (`p3_2`). With three
		// players nobody sits on top, so it runs to the top edge.
		Path p0_4 = new Path();
		p0_4.moveTo(mWidth - 1, mVistSectionHeight);
		p0_4.lineTo(mWidth - 1 - mVistStripWidth, mVistSectionHeight);
		if (mPula.mPlayersCount == 4) p0_4.lineTo(mWidth - 1 - mVistStripWidth, mVistStripHeight);
		else p0_4.lineTo(mWidth - 1 - mVistStripWidth, 1);
		p0_4.lineTo(mWidth - 1, 1);
		p0_4.lineTo(mWidth - 1, mVistSectionHeight);
		Score score0_4 = mPula.mPlayers.get(0).Scores.get(4);
		score0_4.Path = p0_4;
		score0_4.TextX = mWidth - mVistStripWidth / 2;
		if (mPula.mPlayersCount == 4) score0_4.TextY = (mVistSectionHeight + mVistStripHeight) / 2;
		else score0_4.TextY = mVistSectionHeight / 2;
		
		// Band between the outer and middle strips on the right; with three players it reaches the
		// top edge instead of the top diagonal.
		Path p0_1 = new Path();
		p0_1.moveTo(mWidth - 1 - mVistStripWidth, mHeight - 1 - mVistStripHeight);
		p0_1.lineTo(mWidth - 1 - mPulaStripWidth, mHeight - 1 - mPulaStripHeight);
		if (mPula.mPlayersCount == 4) {
			p0_1.lineTo(mWidth - 1 - mPulaStripWidth, mPulaStripHeight);
			p0_1.lineTo(mWidth - 1 - mVistStripWidth, mVistStripHeight);
		}
		else {
			p0_1.lineTo(mWidth - 1 - mPulaStripWidth, 1);
			p0_1.lineTo(mWidth - 1 - mVistStripWidth, 1);
		}
		p0_1.lineTo(mWidth - 1 - mVistStripWidth, mHeight - 1 - mVistStripHeight);
		Score score0_1 = mPula.mPlayers.get(0).Scores.get(1);
		score0_1.Path = p0_1;
		score0_1.TextX = mWidth - (mVistStripWidth + mPulaStripWidth) / 2;
		if (mPula.mPlayersCount == 4) score0_1.TextY = mHeight / 2;
		else score0_1.TextY = (mHeight - mVistStripHeight) / 2;
		
		
		// Innermost region: a triangle to the centre with four players, or with three a
		// quadrilateral up to the top edge that meets player 2's region at x = width / 2.
		Path p0_0 = new Path();
		p0_0.moveTo(mWidth - 1 - mPulaStripWidth, mHeight - 1 - mPulaStripHeight);
		p0_0.lineTo(mWidth / 2, mHeight / 2);
		if (mPula.mPlayersCount == 4) p0_0.lineTo(mWidth - 1 - mPulaStripWidth, mPulaStripHeight);
		else {
			p0_0.lineTo(mWidth / 2, 1);
			p0_0.lineTo(mWidth - mPulaStripWidth - 1, 1);
		}
		p0_0.lineTo(mWidth - 1 - mPulaStripWidth, mHeight - 1 - mPulaStripHeight);
		Score score0_0 = mPula.mPlayers.get(0).Scores.get(0);
		score0_0.Path = p0_0;
		if (mPula.mPlayersCount == 4) {
			// The anchor sits two thirds of the way from the centre toward the middle strip; in
			// the example, 400 + (400 - 233.33) * 2 / 3 = 511.1.
			score0_0.TextX = mWidth / 2 + ((mWidth / 2 - mPulaStripWidth) * 2 / 3);
			score0_0.TextY = mHeight / 2;
		}
		else {
			score0_0.TextX = mWidth / 2 + (mWidth/ 2 - mPulaStripWidth) / 2;
			score0_0.TextY = (mHeight - mPulaStripHeight) / 2;
		}
		
		//first final draw
		Path p1_5 = new Path();
		RectF r1_5;
		if (mPula.mPlayersCount == 4) {
			// Centred vertically on the bottom band, at 480 - (60 + 140) / 2 - 1 = 379 in the
			// example. With four players the box ends one outer-strip width left of centre, with
			// three it ends at the centre.
			r1_5 = new RectF(mWidth / 2 - mMinWidth - mVistStripWidth, mHeight - (mVistStripHeight + mPulaStripHeight) / 2 - 1 - mMinHeight / 2,
					mWidth / 2 - mVistStripWidth, mHeight - (mVistStripHeight + mPulaStripHeight) / 2 - 1 + mMinHeight / 2);
		}
		else r1_5 = new RectF(mWidth / 2 - mMinWidth, mHeight - (mVistStripHeight + mPulaStripHeight) / 2 - 1 - mMinHeight / 2,
				mWidth / 2, mHeight - (mVistStripHeight + mPulaStripHeight) / 2 - 1 + mMinHeight / 2);
		p1_5.addRect(r1_5, Path.Direction.CW);
		Score score1_5 = mPula.mPlayers.get(1).FinalScore;
		score1_5.Path = p1_5;
		score1_5.TextX = r1_5.centerX();
		score1_5.TextY = r1_5.centerY();
		score1_5.Type = Score.ScoreType.Final;
		
		// Left section of the bottom outer strip, cut by the bottom-left corner diagonal.
		Path p1_2 = new Path();
		p1_2.moveTo(1, mHeight - 1);
		p1_2.lineTo(mVistSectionWidth, mHeight - 1);
		p1_2.lineTo(mVistSectionWidth,  mHeight - mVistStripHeight - 1);
		p1_2.lineTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		p1_2.lineTo(1, mHeight - 1);
		Score score1_2 = mPula.mPlayers.get(1).Scores.get(2);
		score1_2.Path = p1_2;
		score1_2.TextX = (mVistSectionWidth + mVistStripWidth) / 2;
		score1_2.TextY = mHeight - mVistStripHeight / 2 - 1;
		
		if (mPula.mPlayersCount == 4) {//1_3
			Path p1_3 = new Path();
			p1_3.moveTo(mVistSectionWidth, mHeight - 1);
			p1_3.lineTo(mVistSectionWidth, mHeight - mVistStripHeight - 1);
			p1_3.lineTo(mVistSectionWidth * 2, mHeight - mVistStripHeight - 1);
			p1_3.lineTo(mVistSectionWidth * 2, mHeight - 1);
			p1_3.lineTo(mVistSectionWidth, mHeight - 1);
			Score score1_3 = mPula.mPlayers.get(1).Scores.get(3);
			score1_3.Path = p1_3;
			score1_3.TextX = mVistSectionWidth * 1.5f;
			score1_3.TextY = mHeight - mVistStripHeight / 2 - 1;
		}
		
		Path p1_4 = new Path();
		// Last bottom section, from the multiplier's section line to the bottom-right corner
		// diagonal. With three players the multiplier is 1, so it starts at the middle and `p1_2`
		// and `p1_4` split the bottom strip in two.
		p1_4.moveTo(mVistSectionWidth * mVistSectionMultiplier, mHeight - 1);
		p1_4.lineTo(mVistSectionWidth * mVistSectionMultiplier, mHeight - mVistStripHeight - 1);
		p1_4.lineTo(mWidth - mVistStripWidth - 1, mHeight - mVistStripHeight - 1);
		p1_4.lineTo(mWidth - 1, mHeight - 1);
		p1_4.lineTo(mVistSectionWidth * mVistSectionMultiplier, mHeight - 1);
		Score score1_4 = mPula.mPlayers.get(1).Scores.get(4);
		score1_4.Path = p1_4;
		// Shifted left by half a strip width to keep clear of the corner triangle; in the
		// four-player example, 266.67 * 2.5 - 50 = 616.67.
		score1_4.TextX = mVistSectionWidth * (mVistSectionMultiplier + 0.5f) - mVistStripWidth / 2;
		score1_4.TextY = mHeight - mVistStripHeight / 2 - 1;
		
		Path p1_1 = new Path();
		// Full-width band between the bottom outer and middle strips.
		p1_1.moveTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		p1_1.lineTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		p1_1.lineTo(mWidth - mPulaStripWidth - 1, mHeight - mPulaStripHeight - 1);
		p1_1.lineTo(mWidth - mVistStripWidth - 1, mHeight - mVistStripHeight - 1);
		p1_1.lineTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		Score score1_1 = mPula.mPlayers.get(1).Scores.get(1);
		score1_1.Path = p1_1;
		score1_1.TextX = mWidth / 2;
		score1_1.TextY = mHeight - (mVistStripHeight + mPulaStripHeight) / 2 - 1;
		
		Path p1_0 = new Path();
		p1_0.moveTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		p1_0.lineTo(mWidth / 2, mHeight / 2);
		p1_0.lineTo(mWidth - mPulaStripWidth - 1, mHeight - mPulaStripHeight - 1);
		p1_0.lineTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		Score score1_0 = mPula.mPlayers.get(1).Scores.get(0);
		score1_0.Path = p1_0;
		score1_0.TextX = mWidth / 2;
		// Two thirds of the way from the centre toward the middle strip; in the example, 240 +
		// (240 - 140) * 2 / 3 = 306.67.
		score1_0.TextY = mHeight / 2 + ((mHeight / 2 - mPulaStripHeight) * 2 / 3);
		
		//second final draw
		Path p2_5 = new Path();
		RectF r2_5;
		if (mPula.mPlayersCount == 4) {
			// With four players the box ends at the left middle strip's edge, centred on its top
			// corner line. With three players it sits just inside the top-left outer-strip corner.
			r2_5 = new RectF(mPulaStripWidth - mMinWidth, mPulaStripHeight - mMinHeight / 2, mPulaStripWidth, mPulaStripHeight + mMinHeight / 2);
		}
		else r2_5 = new RectF(mVistStripWidth, mVistStripHeight, mVistStripWidth + mMinWidth, mVistStripHeight + mMinHeight);
		p2_5.addRect(r2_5, Path.Direction.CW);
		Score score2_5 = mPula.mPlayers.get(2).FinalScore;
		score2_5.Path = p2_5;
		score2_5.TextX = r2_5.centerX();
		score2_5.TextY = r2_5.centerY();
		score2_5.Type = Score.ScoreType.Final;
		
		Path p2_2 = new Path();
		// Top section of the left outer strip, mirroring `p0_4`.
		p2_2.moveTo(1, mVistSectionHeight);
		p2_2.lineTo(mVistStripWidth, mVistSectionHeight);
		if (mPula.mPlayersCount == 4) p2_2.lineTo(mVistStripWidth, mVistStripHeight);
		else p2_2.lineTo(mVistStripWidth, 1);
		p2_2.lineTo(1, 1);
		p2_2.lineTo(1, mVistSectionHeight);
		Score score2_2 = mPula.mPlayers.get(2).Scores.get(2);
		score2_2.Path = p2_2;
		score2_2.TextX = mVistStripWidth / 2;
		if (mPula.mPlayersCount == 4) score2_2.TextY = (mVistSectionHeight + mVistStripHeight) / 2;
		else score2_2.TextY = mVistSectionHeight / 2;
		
		if (mPula.mPlayersCount == 4) {//2_3
			Path p2_3 = new Path();
			p2_3.moveTo(1, mVistSectionHeight);
			p2_3.lineTo(mVistStripWidth, mVistSectionHeight);
			p2_3.lineTo(mVistStripWidth, mVistSectionHeight * 2);
			p2_3.lineTo(1, mVistSectionHeight * 2);
			p2_3.lineTo(1, mVistSectionHeight);
			Score score2_3 = mPula.mPlayers.get(2).Scores.get(3);
			score2_3.Path = p2_3;
			score2_3.TextX = mVistStripWidth / 2;
			score2_3.TextY = mVistSectionHeight * 1.5f;
		}
		
		
		Path p2_4 = new Path();
		// Bottom section of the left outer strip, ending at the bottom-left corner diagonal; with
		// three players it starts at mid-height, so the left strip has two sections.
		p2_4.moveTo(1, mVistSectionHeight * mVistSectionMultiplier);
		p2_4.lineTo(mVistStripWidth, mVistSectionHeight * mVistSectionMultiplier);
		p2_4.lineTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		p2_4.lineTo(1, mHeight - 1);
		p2_4.lineTo(1, mVistSectionHeight * mVistSectionMultiplier);
		Score score2_4 = mPula.mPlayers.get(2).Scores.get(4);
		score2_4.Path = p2_4;
		score2_4.TextX = mVistStripWidth / 2;
		score2_4.TextY = mVistSectionHeight * (mVistSectionMultiplier + 0.5f) - mVistStripHeight / 2;
		
		// Left band and innermost region, mirroring `p0_1` and `p0_0` across the vertical centre
		// line.
		Path p2_1 = new Path();
		p2_1.moveTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		p2_1.lineTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		if (mPula.mPlayersCount == 4) {
			p2_1.lineTo(mPulaStripWidth, mPulaStripHeight);
			p2_1.lineTo(mVistStripWidth, mVistStripHeight);
		}
		else {
			p2_1.lineTo(mPulaStripWidth, 1);
			p2_1.lineTo(mVistStripWidth, 1);
		}
		p2_1.lineTo(mVistStripWidth, mHeight - mVistStripHeight - 1);
		Score score2_1 = mPula.mPlayers.get(2).Scores.get(1);
		score2_1.Path = p2_1;
		score2_1.TextX = (mVistStripWidth + mPulaStripWidth) / 2;
		if (mPula.mPlayersCount == 4) score2_1.TextY = mHeight / 2;
		else score2_1.TextY = (mHeight - mVistStripHeight) / 2;
		
		Path p2_0 = new Path();
		p2_0.moveTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		p2_0.lineTo(mWidth / 2, mHeight / 2);
		if (mPula.mPlayersCount == 4) p2_0.lineTo(mPulaStripWidth, mPulaStripHeight);
		else {
			p2_0.lineTo(mWidth / 2, 1);
			p2_0.lineTo(mPulaStripWidth, 1);
		}
		p2_0.lineTo(mPulaStripWidth, mHeight - mPulaStripHeight - 1);
		Score score2_0 = mPula.mPlayers.get(2).Scores.get(0);
		score2_0.Path = p2_0;
		if (mPula.mPlayersCount == 4) {
			score2_0.TextX = mWidth / 2 - ((mWidth / 2 - mPulaStripWidth) * 2 / 3);
			score2_0.TextY = mHeight / 2;
		}
		else {
			score2_0.TextX = mWidth / 2 - (mWidth/ 2 - mPulaStripWidth) / 2;
			score2_0.TextY = (mHeight - mPulaStripHeight) / 2;
		}
		
		
		// Only with four players: the top player's regions mirror player 1's across the horizontal
		// centre line, with section indices running 4, 3, 2 from left to right.
		if (mPula.mPlayersCount != 3) {
			//third final draw
			Path p3_5 = new Path();
			// Placed one outer-strip width right of centre and centred on the top band, opposite
			// player 1's box.
			RectF r3_5 = new RectF(mWidth / 2 + mVistStripWidth, (mVistStripHeight + mPulaStripHeight) / 2 - mMinHeight / 2,
					mWidth / 2 + mVistStripWidth + mMinWidth, (mVistStripHeight + mPulaStripHeight) / 2 + mMinHeight / 2);
			p3_5.addRect(r3_5, Path.Direction.CW);
			Score score3_5 = mPula.mPlayers.get(3).FinalScore;
			score3_5.Path = p3_5;
			score3_5.TextX = r3_5.centerX();
			score3_5.TextY = r3_5.centerY();
			score3_5.Type = Score.ScoreType.Final;
			
			Path p3_4 = new Path();
			p3_4.moveTo(1, 1);
			p3_4.lineTo(mVistSectionWidth, 1);
			p3_4.lineTo(mVistSectionWidth,  mVistStripHeight);
			p3_4.lineTo(mVistStripWidth, mVistStripHeight);
			p3_4.lineTo(1, 1);
			Score score3_4 = mPula.mPlayers.get(3).Scores.get(4);
			score3_4.Path = p3_4;
			score3_4.TextX = (mVistSectionWidth + mVistStripWidth) / 2;
			score3_4.TextY = mVistStripHeight / 2;
			
			Path p3_3 = new Path();
			p3_3.moveTo(mVistSectionWidth, 1);
			p3_3.lineTo(mVistSectionWidth, mVistStripHeight);
			p3_3.lineTo(mVistSectionWidth * 2, mVistStripHeight);
			p3_3.lineTo(mVistSectionWidth * 2, 1);
			p3_3.lineTo(mVistSectionWidth, 1);
			Score score3_3 = mPula.mPlayers.get(3).Scores.get(3);
			score3_3.Path = p3_3;
			score3_3.TextX = mVistSectionWidth * 1.5f;
			score3_3.TextY = mVistStripHeight / 2;
			
			Path p3_2 = new Path();
			p3_2.moveTo(mVistSectionWidth * mVistSectionMultiplier, 1);
			p3_2.lineTo(mVistSectionWidth * mVistSectionMultiplier, mVistStripHeight);
			p3_2.lineTo(mWidth - mVistStripWidth - 1, mVistStripHeight);
			p3_2.lineTo(mWidth - 1, 1);
			p3_2.lineTo(mVistSectionWidth * mVistSectionMultiplier, 1);
			Score score3_2 = mPula.mPlayers.get(3).Scores.get(2);
			score3_2.Path = p3_2;
			score3_2.TextX = mVistSectionWidth * (mVistSectionMultiplier + 0.5f) - mVistStripWidth / 2;
			score3_2.TextY = mVistStripHeight / 2;
			
			Path p3_1 = new Path();
			p3_1.moveTo(mVistStripWidth, mVistStripHeight);
			p3_1.lineTo(mPulaStripWidth, mPulaStripHeight);
			p3_1.lineTo(mWidth - mPulaStripWidth - 1, mPulaStripHeight);
			p3_1.lineTo(mWidth - mVistStripWidth - 1, mVistStripHeight);
			p3_1.lineTo(mVistStripWidth, mVistStripHeight);
			Score score3_1 = mPula.mPlayers.get(3).Scores.get(1);
			score3_1.Path = p3_1;
			score3_1.TextX = mWidth / 2;
			score3_1.TextY = (mVistStripHeight + mPulaStripHeight) / 2;
			
			Path p3_0 = new Path();
			p3_0.moveTo(mPulaStripWidth, mPulaStripHeight);
			p3_0.lineTo(mWidth / 2, mHeight / 2);
			p3_0.lineTo(mWidth - mPulaStripWidth - 1, mPulaStripHeight);
			p3_0.lineTo(mPulaStripWidth, mPulaStripHeight);
			Score score3_0 = mPula.mPlayers.get(3).Scores.get(0);
			score3_0.Path = p3_0;
			score3_0.TextX = mWidth / 2;
			score3_0.TextY = mHeight / 2 - ((mHeight / 2 - mPulaStripHeight) * 2 / 3);
		}
		
		
	}
	
	/**
	 * Zero shows as blank for Normal and Edited scores, while a Final score always shows its
	 * number: Value 0 gives "" for Normal and "0" for Final.
	 */
	public static String scoreToString(Score score) {
		if (score.Value != 0 || score.Type == Score.ScoreType.Final) return Integer.toString(score.Value);
		else return "";
	}
	
	/**
	 * Chooses the text color by score type and draws any background first. Edited fills its
	 * region. Final resizes `mFinalShape` from the left of its region's bounds to the text width,
	 * widened by half a "1" width on each side. It also overwrites TextX and TextY with the box
	 * centre, so the layout's anchor is replaced on each draw. The shape is drawn here only for
	 * unrotated or upside-down text; Left and Right draw it rotated below.
	 */
	void drawScoreText(Canvas canvas, Score score, Rotation rotation) { 
		switch (score.Type) {
		case Normal:
			mTextPaint.setColor(getResources().getColor(TEXT_NORMAL_COLOR));
			break;
		case Edited:
			if (score.Path != null) {
				mPathPaint.setColor(getResources().getColor(PATH_EDITED_COLOR));
				canvas.drawPath(score.Path, mPathPaint);
			}
			mTextPaint.setColor(getResources().getColor(TEXT_EDITED_COLOR));
			break;
		case Final:
			if (score.Path != null && mFinalShape != null) {
				RectF minRect = new RectF();
				score.Path.computeBounds(minRect, true);
				Rect oldFinalShapeBounds = new Rect();
				Rect tempRect = new Rect();
				minRect.round(oldFinalShapeBounds);
				String scoreString = Integer.toString(score.Value);
				mTextPaint.getTextBounds(scoreString, 0, scoreString.length(), tempRect);
				int newRight = oldFinalShapeBounds.left + tempRect.width();
				int newBottom = oldFinalShapeBounds.bottom;
				oldFinalShapeBounds.set(oldFinalShapeBounds.left, oldFinalShapeBounds.top, newRight, newBottom);
				mTextPaint.getTextBounds("1", 0, "1".length(), tempRect);
				oldFinalShapeBounds.inset(-tempRect.width() / 2, 0);
				mFinalShape.setBounds(oldFinalShapeBounds);
				score.TextX = oldFinalShapeBounds.centerX();
				score.TextY = oldFinalShapeBounds.centerY();
				if (rotation == Rotation.Straight || rotation == Rotation.UpsideDown) mFinalShape.draw(canvas);
			}
			mTextPaint.setColor(getResources().getColor(score.Value >= 0 ? TEXT_FINAL_PLUS_COLOR : TEXT_FINAL_MINUS_COLOR));
			break;
		}
		
		
		
		// Centres the text on its anchor using the bounds. For Left, the origin moves by
		// (+height/2, +width/2) before the -90 rotation, so the text runs upward from Y + width/2
		// to Y - width/2 and its glyphs span X + height/2 to X - height/2. Right mirrors this.
		String scoreString = scoreToString(score);
		Rect tempRect = new Rect();
		mTextPaint.getTextBounds(scoreString, 0, scoreString.length(), tempRect);
		switch (rotation) {
		case Straight:
			canvas.drawText(scoreString, score.TextX - tempRect.width() / 2, score.TextY + tempRect.height() / 2, mTextPaint);
			break;
		case Left:
			if (score.Type == Score.ScoreType.Final) {
				canvas.save();
				canvas.rotate(-90, score.TextX, score.TextY);
				mFinalShape.draw(canvas);
				canvas.restore();
			}
			canvas.save();
			canvas.rotate(-90, score.TextX + tempRect.height() / 2, score.TextY + tempRect.width() / 2);
			canvas.drawText(scoreString, score.TextX + tempRect.height() / 2, score.TextY + tempRect.width() / 2, mTextPaint);
			canvas.restore();
			break;
		case Right:
			if (score.Type == Score.ScoreType.Final) {
				canvas.save();
				canvas.rotate(90, score.TextX, score.TextY);
				mFinalShape.draw(canvas);
				canvas.restore();
			}
			canvas.save();
			canvas.rotate(90, score.TextX - tempRect.height() / 2, score.TextY - tempRect.width() / 2);
			canvas.drawText(scoreString, score.TextX - tempRect.height() / 2, score.TextY - tempRect.width() / 2, mTextPaint);
			canvas.restore();
			break;
		case UpsideDown:
			canvas.save();
			canvas.rotate(180, score.TextX, score.TextY);
			canvas.drawText(scoreString, score.TextX - tempRect.width() / 2, score.TextY + tempRect.height() / 2, mTextPaint);
			canvas.restore();
			break;
		}
	}
	
	/**
	 * Nothing is drawn for a null name. Names are cut with an ellipsis to the view's length minus
	 * both outer strips; in the 800x480 example that is 600 px across or 360 px when turned. They
	 * are centred on the given point in the same way as score text.
	 */
	void drawName(Canvas canvas, String name, Rotation rotation, float stripCenterLeft, float stripCenterUp) {
		if (name == null) return;
		Rect tempRect = new Rect();
		String s = (String)TextUtils.ellipsize(name, mNamePaint, rotation == Rotation.Straight || rotation == Rotation.UpsideDown 
				? mWidth - mVistStripWidth * 2 : mHeight - mVistStripHeight * 2, TextUtils.TruncateAt.END);
		mNamePaint.getTextBounds(s, 0, s.length(), tempRect);
		switch (rotation) {
		case Straight:
			canvas.drawText(s, stripCenterLeft - tempRect.width() / 2, stripCenterUp + tempRect.height() / 2, mNamePaint);
			break;
		case Left:
			canvas.save();
			canvas.rotate(-90, stripCenterLeft + tempRect.height() / 2, stripCenterUp + tempRect.width() / 2);
			canvas.drawText(s, stripCenterLeft + tempRect.height() / 2, stripCenterUp + tempRect.width() / 2, mNamePaint);
			canvas.restore();
			break;
		case Right:
			canvas.save();
			canvas.rotate(90, stripCenterLeft - tempRect.height() / 2, stripCenterUp - tempRect.width() / 2);
			canvas.drawText(s, stripCenterLeft - tempRect.height() / 2, stripCenterUp - tempRect.width() / 2, mNamePaint);
			canvas.restore();
			break;
		case UpsideDown:
			canvas.save();
			canvas.rotate(180, stripCenterLeft, stripCenterUp);
			canvas.drawText(s, stripCenterLeft - tempRect.width() / 2, stripCenterUp + tempRect.height() / 2, mNamePaint);
			canvas.restore();
			break;
		}
	}
	
	/**
	 * Sets the score text size from the ratio of `mMinWidth` to the sample's measured width times
	 * 1000. It then caps that at the size where the sample's glyph height equals `mMinHeight -
	 * 10`, and takes off a quarter. Example: a height cap of 50 against bounds 100 tall at size
	 * 200 gives 100, then 75. It also recreates the final-score background with 3 px corner radii.
	 */
	void makePaints() {
		mTextPaint.setTextSize(mMinWidth / mTextPaint.measureText(mMeasureString) * 1000);
		Rect testBounds = new Rect();
		mTextPaint.getTextBounds(mMeasureString, 0, mMeasureString.length(), testBounds);
		float oneTest = (mMinHeight - 10)/ testBounds.height() * mTextPaint.getTextSize();
		if (oneTest < mTextPaint.getTextSize()) mTextPaint.setTextSize(oneTest);
		float oldsize = mTextPaint.getTextSize();
		mTextPaint.setTextSize(oldsize - oldsize / 4);
		String s = "-" + mMeasureString;
		mTextPaint.getTextBounds(s, 0, s.length(), testBounds);
		mFinalShape = new ShapeDrawable(new RoundRectShape(new float[] { 3, 3, 3, 3, 3, 3, 3, 3}, null, null));
		mFinalShape.getPaint().setColor(getResources().getColor(PATH_FINAL_COLOR));
		makeNamePaint();
		
	}
	
	/**
	 * Skipped until there are players and the view has a width. The size comes from the smaller
	 * middle-strip dimension over the sample width times 400, capped by the same height rule as
	 * score text.
	 */
	protected void makeNamePaint() {
		if ((mPula.mPlayers == null) || (mWidth == 0)) return;
		mNamePaint.setTextSize(Math.min(mPulaStripWidth, mPulaStripHeight) / mNamePaint.measureText(mMeasureString) * 400);
		Rect testBounds = new Rect();
		mNamePaint.getTextBounds(mMeasureString, 0, mMeasureString.length(), testBounds);
		float oneTest = (mMinHeight - 10) / testBounds.height() * mNamePaint.getTextSize();
		if (oneTest < mNamePaint.getTextSize()) mNamePaint.setTextSize(oneTest);
	}
	
	/**
	 * Score text size scaled by 2.8, so 75 gives 210.
	 */
	public float getTextSize() {
		return mTextPaint.getTextSize() * 2.8f;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(getResources().getColor(BACK_COLOR));
		if (mPula.mPlayers == null) return;
		
		if (mShowNames) {
			for (int i = 0; i < mPula.mPlayersCount; ++i) {
				switch (i) {
				case 0:
					// Names sit on the inner edge of each outer strip, centred along that side.
					drawName(canvas, mPula.mPlayers.get(i).Name, mSideScreenMode ? Rotation.Left : Rotation.Right,
							mWidth - mVistStripWidth - 1, mHeight / 2);
					break;
				case 1:
					drawName(canvas, mPula.mPlayers.get(i).Name, Rotation.Straight, mWidth / 2, mHeight - mVistStripHeight - 1);
					break;
				case 2:
					drawName(canvas, mPula.mPlayers.get(i).Name, mSideScreenMode ? Rotation.Right : Rotation.Left,
							mVistStripWidth, mHeight / 2);
					break;
				case 3:
					drawName(canvas, mPula.mPlayers.get(i).Name, mSideScreenMode ? Rotation.UpsideDown : Rotation.Straight,
							mWidth / 2, mVistStripHeight);
					break;
				}
			}
		}
		
		mPath.reset();
		for (int player = 0; player < mPula.mPlayersCount; ++player) {
			for (int score = 0; score < Player.SCORES; ++score) {
				Score sc = mPula.mPlayers.get(player).Scores.get(score);
				if (sc.Path != null) mPath.addPath(sc.Path);
				// A score with TextX or TextY equal to -1 has no anchor and is not drawn.
				if ((sc.TextX != -1) && (sc.TextY != -1)) {
					switch (player){
					case 0:
						drawScoreText(canvas, sc, mSideScreenMode ? Rotation.Left : Rotation.Right);
						break;
					case 1:
						drawScoreText(canvas, sc, Rotation.Straight);
						break;
					case 2:
						drawScoreText(canvas, sc, mSideScreenMode ? Rotation.Right : Rotation.Left);
						break;
					case 3:
						drawScoreText(canvas, sc, mSideScreenMode ? Rotation.UpsideDown : Rotation.Straight);
						break;
					}
				}
			}
		}
		canvas.drawPath(mPath, mLinePaint);
		if (mShowFinalScore) {
			for (int i = 0; i < mPula.mPlayersCount; ++i) {
				switch (i) {
				case 0:
					// Outside side-screen mode every final score is drawn straight, unlike names
					// and score text.
					drawScoreText(canvas, mPula.mPlayers.get(i).FinalScore, mSideScreenMode ? Rotation.Left : Rotation.Straight);
					break;
				case 1:
					drawScoreText(canvas, mPula.mPlayers.get(i).FinalScore, Rotation.Straight);
					break;
				case 2:
					drawScoreText(canvas, mPula.mPlayers.get(i).FinalScore, mSideScreenMode ? Rotation.Right : Rotation.Straight);
					break;
				case 3:
					drawScoreText(canvas, mPula.mPlayers.get(i).FinalScore, mSideScreenMode ? Rotation.UpsideDown : Rotation.Straight);
					break;
				}
			}
		}
	}
	
	//////////////Touch
	
	private static boolean pathContains(Path path, float x, float y) {
		// `Region.setPath` needs a clip region, so the path's rounded bounds are used to cover all
		// of it. The touch point is truncated to whole pixels before the test.
		Region region = new Region();
		RectF controlBounds = new RectF();
		path.computeBounds(controlBounds, true);
		Rect boundsRect = new Rect();
		controlBounds.round(boundsRect);
		region.set(boundsRect);
		region.setPath(path, region);
		return region.contains((int)x, (int)y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled; other actions go to the default View handling.
		if (event.getAction() != MotionEvent.ACTION_DOWN) return super.onTouchEvent(event);
		else {
			mClickedPlayer = -1;
			mClickedScore = -1;
			// Every region is tested and a later match replaces an earlier one, so a point on a
			// shared border goes to the last player and score in loop order.
			for (int p = 0; p < mPula.mPlayersCount; ++p) {
				for (int s = 0; s < Player.SCORES; ++s) {
					if (mPula.mPlayers.get(p).Scores.get(s).Path != null)
						if (pathContains(mPula.mPlayers.get(p).Scores.get(s).Path, event.getX(), event.getY())) {
							mClickedPlayer = p;
							mClickedScore = s;
						}
				}
			}
			editField();
			// The touch is consumed even when no region was hit; `editField` then does nothing.
			return true;
		}
	}
	
	/**
	 * Marks the hit score as Edited so the next draw fills it, then notifies the listener. Scores
	 * marked earlier stay Edited until `clearScore` is called on them.
	 */
	public void editField() {
		boolean havePath = (mClickedPlayer != -1) & (mClickedScore != -1);
		if (havePath) {
			mPula.mPlayers.get(mClickedPlayer).Scores.get(mClickedScore).Type = Score.ScoreType.Edited;
			this.invalidate();
			if (mListener != null) mListener.onScoreClicked();
		}
	}

	/**
	 * A result of -1 leaves the value unchanged; any other result is stored and the activity
	 * recounts. The score's type and the clicked indices are left as they are.
	 */
	protected void setEditResult(int result) {
		if (mClickedPlayer == -1 || mClickedScore == -1) return;
		Score s = mPula.mPlayers.get(mClickedPlayer).Scores.get(mClickedScore);
		if (result != -1) {
			s.Value = result;
			mPula.countScore();
		}
		
	}
	
	/**
	 * Returns a score to Normal, dropping its highlight, and redraws.
	 */
	void clearScore(Score score) {
		score.Type  = Score.ScoreType.Normal;
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustDrawParameters();
	}
	
	/**
	 * Flips whether `onDraw` draws the final scores, then redraws.
	 */
	public void toggleFinalScore() {
		mShowFinalScore = !mShowFinalScore;
		invalidate();
	}
}
