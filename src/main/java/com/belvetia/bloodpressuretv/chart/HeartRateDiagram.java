/*
 * Draws a heart-rate chart. init sizes the view from half the display width and the number of
 * readings. onDraw then draws either a bare axis when there are no readings, or a colored point
 * per reading joined by line segments above an axis with date labels. Each reading's height is
 * scaled between the lowest and highest reading, which calMaxAndMin recomputes on every draw. The
 * list, cell width and sizes set in init are shared by all the drawing methods, so init must run
 * before the first draw.
 */
package com.belvetia.bloodpressuretv.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDiagram extends View {
	private Paint paint_bp;
	private Paint paint_brokenLine;
	// base size unit, from dimens
	private float tb;
	/**
	 * Axis length used only when there are no readings: the cell width times 7, or times the
	 * reading count.
	 */
	private int width;
	/**
	 * Half the display width minus the padding on both sides; init divides it into seven cells.
	 */
	private int locwidth;
	/**
	 * Chart origin; both values are reset in every onDraw, with x at 0 and y tb*5 above the view
	 * bottom.
	 */
	private float sourceX, sourceY;

	private float textSize;

	// data closed interval
	private int[] maxAndMin;

	private Paint paint_date;
	private Paint paint_dottedline;
	private Paint paint_xline;

	private Bitmap bitmap_point;
	private Bitmap x_bitmap_point;

	// bottom grid threshold line color - fine
	private int fineLineColor = 0x5faaaaaa;
	// low heart rate color
	private int low_blood_pressure_color = 0xff6cd1fd;
	// normal heart rate color
	private int normal_color = 0xff51cc61;
	// too high heart rate color
	private int serious_color = 0xffef6f4a;
	// broken line color
	private int line_color = 0xffffb657;

	// Bottom X axis color
	private int xLineColor = 0xff96a1a7;

	/**
	 * Chooses the label style in drawXLine: 1 draws one date row, 0 draws date and time rows, and
	 * any other value draws no labels.
	 */
	private int flag;
	// What distance from the left of each grid
	private float interval_left_right;

	// What is the distance from the bottom of each grid
	private float yWidth = 0.0f;

	// horizontal padding on each side
	private int padding;
	/**
	 * Readings plotted from left to right, one per cell; init replaces this with the list it
	 * receives.
	 */
	private List<BloodPressInfo> bloodPressInfos = new ArrayList<BloodPressInfo>();

	public HeartRateDiagram(Context context) {
		super(context);
		// Field initializers run before this body, so init gets the empty list and the view takes
		// the default seven-cell width.
		init(bloodPressInfos);
	}

	public HeartRateDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(bloodPressInfos);
	}

	public HeartRateDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(bloodPressInfos);
	}

	public HeartRateDiagram(Context context, List<BloodPressInfo> swbp,
			int padding_left_right, int flag) {
		super(context);
		// padding must be set before init runs, because init subtracts it twice from half the
		// display width.
		this.flag = flag;
		this.padding = padding_left_right;
		init(swbp);
	}

	// Initialization parameters
	public void init(List<BloodPressInfo> swbp) {
		tb = getResources().getDimension(R.dimen.historyscore_tb);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// view axis based on the width of the width allocated
		locwidth = wm.getDefaultDisplay().getWidth() / 2 - padding * 2;

		interval_left_right = (float) locwidth / 7 ; // width of each grid, seven per screen
		// With fewer than seven readings, the same seven-cell width is shared among them, e.g. a
		// 100 px cell and 4 readings give width 700 and a cell of 700 / 4 = 175 px (integer
		// division).
		if (swbp.size() < 7 && swbp.size() > 0) {
			width = (int) interval_left_right * 7;
			interval_left_right = width / swbp.size();
		} else {
			// With no readings, the axis spans the 7 reserved cells.
			width = (int) interval_left_right * (swbp.isEmpty() ? 7 : swbp.size());
		}
		// Text size and yWidth scale with tb, so the chart follows the dimension resource.
		textSize = tb * 1.3f;
		yWidth = tb * 1f;

		paint_date = new Paint();
		paint_date.setStrokeWidth(tb * 0.1f);
		paint_date.setAntiAlias(true);
		paint_date.setTextSize(textSize);
		paint_date.setColor(Color.BLACK);

		paint_xline = new Paint();
		paint_xline.setStrokeWidth(tb * 0.1f);
		paint_xline.setAntiAlias(true);
		paint_xline.setColor(xLineColor);

		paint_bp = new Paint();
		paint_bp.setStrokeWidth(tb * 0.1f);
		paint_bp.setAntiAlias(true);
		paint_bp.setColor(line_color);
		paint_bp.setTextSize(textSize);

		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(tb * 0.1f);
		paint_brokenLine.setColor(line_color);
		paint_brokenLine.setAntiAlias(true);

		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_dottedline.setColor(fineLineColor);

		// Default marker; myDrawBrokenLine replaces it for each reading according to its
		// heart-rate band.
		bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.bp_two_point);

		x_bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.x_point);

		
		// What is the total width?
		int width = 0;
		// The layout width is the (possibly widened) cell width times the reading count, or seven
		// cells when the list is empty, so more than seven readings make the view wider than
		// locwidth.
		int countOfData = 7;
		if(swbp.size()!=0){
			countOfData=swbp.size();
		}
		width = (int) (interval_left_right * countOfData);

		// Any layout params a parent gave this view are replaced; the height fills the parent.
		setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

		// The list is kept by reference, so later changes to it show up on the next draw.
		this.bloodPressInfos = swbp;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Recomputed on each draw; an empty list yields {0, 0}.
		maxAndMin = calMaxAndMin();
		
		// The baseline sits tb*5 above the bottom, which leaves room for the labels drawn under
		// it.
		sourceY = getHeight() - tb * 5;
		sourceX = 0;

		if (null == bloodPressInfos || bloodPressInfos.size() == 0) {
			drawX(canvas);
		} else {
			myDrawBrokenLine(canvas);
			drawXLine(canvas);
		}
	}

	// Drawing the broken line
	private void myDrawBrokenLine(Canvas c) {
		float interval;
		// When all readings are equal the range is zero; dividing by it would make the float
		// result infinite and the positions NaN, while here every hr - min is 0, so all points sit
		// on one row.
		if (maxAndMin[1] - maxAndMin[0] == 0) {
			interval = sourceY - tb * 6;
		} else { // pixels per unit of heart rate
			// Example: with sourceY - tb*6 = 400 px, a minimum of 60 and a maximum of 100, this
			// gives 10 px per bpm, so a reading of 80 is drawn 200 px above the lowest one.
			interval = (sourceY - tb * 6)
					/ (maxAndMin[1] - maxAndMin[0]);
		}

		// The lowest reading sits tb*3 above the baseline and the highest sits tb*3 below the view
		// top, because interval spans sourceY - tb*6.
		float interval_to_bottom = tb * 3;
		int hr;
		// Stops one short of the end because each pass draws the segment to the next reading; the
		// marker and label of the last reading are drawn after the loop.
		for (int i = 0; i < bloodPressInfos.size() - 1; i++) {
			// Integer.parseInt throws NumberFormatException if a stored heart rate is not an
			// integer string.
			hr = Integer.parseInt(bloodPressInfos.get(i).getHeart_rate());

			// Connecting lines of this step
			c.drawLine(
					sourceX + interval_left_right / 2 + interval_left_right * i,
					sourceY - interval_to_bottom - (hr - maxAndMin[0])
							* interval,
					sourceX + interval_left_right / 2
							+ interval_left_right * (i + 1),
					sourceY
							- interval_to_bottom
							- (Integer.parseInt(bloodPressInfos.get(i + 1)
									.getHeart_rate()) - maxAndMin[0])
							* interval, paint_brokenLine);

			// Bands: below 60 is low, 60 to 100 inclusive is normal, above 100 is serious; both
			// the marker image and the label color follow the band.
			if (hr < 60) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_four_point);
				paint_dottedline.setColor(low_blood_pressure_color);
				paint_bp.setColor(low_blood_pressure_color);
			} else if (hr >= 60 && hr <= 100) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_two_point);
				paint_dottedline.setColor(normal_color);
				paint_bp.setColor(normal_color);
			} else if (hr > 100) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_seven_point);
				paint_dottedline.setColor(serious_color);
				paint_bp.setColor(serious_color);
			}

			// Subtracting half the bitmap's width and height centers the marker on the data point.
			c.drawBitmap(
					bitmap_point,
					sourceX + interval_left_right / 2 + interval_left_right
							* i - bitmap_point.getWidth() / 2, sourceY
							- interval_to_bottom - (hr - maxAndMin[0])
							* interval - bitmap_point.getHeight() / 2, null);

			// value label above the point
			c.drawText(
					hr + "",
					sourceX + interval_left_right / 2 + interval_left_right
							* i - textSize / 2,
					sourceY - interval_to_bottom - (hr - maxAndMin[0])
							* interval - bitmap_point.getHeight() / 2
							- textSize / 2, paint_bp);

		}

		// Drawing the last point
		hr = Integer.parseInt(bloodPressInfos.get(bloodPressInfos.size() - 1)
				.getHeart_rate());
		// Applies the same banding to the final reading, which the loop never marks; with a single
		// reading, only this part draws.
		if (hr < 60) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_four_point);
			paint_dottedline.setColor(low_blood_pressure_color);
			paint_bp.setColor(low_blood_pressure_color);
		} else if (hr >= 60 && hr <= 100) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_two_point);
			paint_dottedline.setColor(normal_color);
			paint_bp.setColor(normal_color);
		} else if (hr > 100) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_seven_point);
			paint_dottedline.setColor(serious_color);
			paint_bp.setColor(serious_color);
		}

		c.drawBitmap(
				bitmap_point,
				sourceX + interval_left_right / 2 + interval_left_right
						* (bloodPressInfos.size() - 1) - bitmap_point.getWidth()
						/ 2,
				sourceY
						- interval_to_bottom
						- (Integer.parseInt(bloodPressInfos
								.get(bloodPressInfos.size() - 1).getHeart_rate()) - maxAndMin[0])
						* interval - bitmap_point.getHeight() / 2, null);

		// value label above the point
		c.drawText(
				bloodPressInfos.get(bloodPressInfos.size() - 1).getHeart_rate(),
				sourceX + interval_left_right / 2 + interval_left_right
						* (bloodPressInfos.size() - 1) - textSize / 2, sourceY
						- interval_to_bottom
						- (Integer.parseInt(bloodPressInfos
								.get(bloodPressInfos.size() - 1).getHeart_rate()) - maxAndMin[0])
						* interval - bitmap_point.getHeight() / 2 - textSize
						/ 2, paint_bp);
	}

	// No data: drawing only the bottom axis
	private void drawX(Canvas c) {
		// Uses the field width from init, which is seven cells for an empty list.
		c.drawLine(sourceX, sourceY, sourceX + width, sourceY, paint_xline);
	}

	// Drawing bottom axis lines
	private void drawXLine(Canvas c) {
		// Draws one more segment than there are readings, each starting yWidth/2 right of its
		// cell's left edge.
		for (int i = 0; i < bloodPressInfos.size() + 1; i++) {
			c.drawLine(sourceX + i * interval_left_right + yWidth / 2, sourceY,
					sourceX + i * 1 + interval_left_right + yWidth / 2,
					sourceY, paint_xline);
		}

		for (int i = 0; i < bloodPressInfos.size(); i++) {
			// Centers a tick marker on the baseline under each reading's x position.
			c.drawBitmap(x_bitmap_point, sourceX + interval_left_right * i
					+ interval_left_right / 2 - x_bitmap_point.getWidth() / 2,
					sourceY - x_bitmap_point.getHeight() / 2, null);
		}

		for (int i = 0; i < bloodPressInfos.size(); i++) {
			if (flag == 1) { // day labels
				// The label is shifted left by textSize/2 to center it roughly, without measuring
				// the actual text width.
				String time = AESUtil.getMDTime(bloodPressInfos.get(i).getTime());

				c.drawText(time, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize / 2, sourceY
						+ textSize + tb, paint_date);
			} else if (flag == 0) {// date and time labels on two rows
				// Both rows come from getTime_n converted to a string; the second row is drawn 20
				// px below the first.
				String mmddTime = AESUtil.getMMDDTime(bloodPressInfos.get(i)
						.getTime_n()
						+ "");
				String hhmmTime = AESUtil.getHHmmTime(bloodPressInfos.get(i)
						.getTime_n()
						+ "");

				c.drawText(mmddTime, sourceX + interval_left_right / 2 + i
						* interval_left_right - textSize, sourceY + textSize
						+ tb, paint_date);
				c.drawText(hhmmTime, sourceX + interval_left_right / 2 + i
						* interval_left_right - textSize, sourceY + textSize
						+ tb + 20, paint_date);
			}
		}
	}

	// Lowest and highest heart rate of the data
	private int[] calMaxAndMin() {
		int hr;// heart rate of each entry
		// These zero defaults stay when the list is empty, so the result is then {0, 0}.
		int min = 0, max = 0;
		int[] result = new int[2]; // [0] min, [1] max

		for (int i = 0; i < bloodPressInfos.size(); i++) {
			hr = Integer.parseInt(bloodPressInfos.get(i).getHeart_rate());
			// The first reading sets both bounds, so no sentinel value is needed for any range of
			// heart rates.
			if (i == 0) {
				min = hr;
				max = hr;
			} else {
				if (hr <= min) {
					min = hr;
				}
				if (hr >= max) {
					max = hr;
				}
			}
		}

		result[0] = min;
		result[1] = max;
		return result;
	}

}
