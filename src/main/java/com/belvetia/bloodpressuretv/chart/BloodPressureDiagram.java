/*
 * Custom view that draws a blood-pressure trend with one column per reading: a dashed vertical
 * line from the low to the high value, level-coloured point icons and value labels at both ends,
 * two polylines joining successive lows and successive highs, and date labels under an x axis.
 * init derives the column width from half the display width and the reading count, builds the
 * paints and sizes the view through its own layout params. onDraw then rescales the values to the
 * view height on every draw. The three standard constructors pass the still-empty list, so those
 * views draw only a bare axis until init is called again with data.
 */
package com.belvetia.bloodpressuretv.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDiagram extends View {
	/**
	 * Holds {smallest low value, largest high value}, recomputed by calMaxAndMin on each onDraw.
	 */
	private int[] minMax;
	/**
	 * Base length from the historyscore_tb dimension; text size, stroke widths, dash lengths and
	 * the plot margins are multiples of it.
	 */
	private float unit;
	private float sourceX, sourceY;// 原点坐标
	/**
	 * Column width; reading i is centred at sourceX + interval_left_right / 2 +
	 * interval_left_right * i.
	 */
	private float interval_left_right;// 点与点之间的间隔
	private float textSize;
	/**
	 * Length of the bare axis drawn by drawX when there are no readings.
	 */
	private int width;// 控件的宽度
	private int locwidth;// 半个屏幕宽减去左右边距
	private Paint paint_date;// 日期画笔
	private Paint paint_xline;// X轴画笔
	private Paint paint_bp, paint_brokenLine;// 画曲线的画笔
	private Bitmap bitmap_point;// 顶点和底点的图标
	private Paint paint_dottedline;// 虚线画笔
	/**
	 * Replaced by the list passed to init; the standard constructors hand this empty list to init.
	 */
	private List<BloodPressInfo> pressInfos = new ArrayList<BloodPressInfo>();// 参加数值信息

	// *************************************
	private Bitmap x_bitmap_point;// X点图标
	private int fineLineColor = 0x5FAAAAAA;// 虚线默认颜色
	// *************************************

	// 低血压颜色
	private int low_blood_pressure_color = 0xFF6CD1FD;
	// 理想
	private int ideal_color = 0xFF35B8FE;
	// 正常血压
	private int normal_color = 0xFF51CC61;
	// 正常高血压
	private int normal_high_color = 0xFFEAF540;
	// 轻度
	private int light_color = 0xFFFFCB40;// 轻度
	// 中度
	private int moderate_color = 0xFFFD9526;// 中度
	// 重度
	private int serious_color = 0xFFEF6F4A;// 重度
	/**
	 * Set to one unit in init; the axis segments are shifted right by half of it.
	 */
	private float yWidth = 0;
	
	/**
	 * Subtracted twice from half the display width; only the four-argument constructor sets it.
	 */
	private int padding;
	
	/**
	 * drawXLine picks the label format from it; any other value draws no date labels.
	 */
	private int flag;// 0表示大图，1表示缩放图
	// 血压趋势线颜色
	private int line_color = 0xFFFFB657;
	// X轴颜色
	private int xLineColor = 0xFF96A1A7;

	
	public BloodPressureDiagram(Context context) {
		super(context);
		init(pressInfos);
	}


	public BloodPressureDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(pressInfos);
	}

	public BloodPressureDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(pressInfos);
	}

	public BloodPressureDiagram(Context context, List<BloodPressInfo> pressInfos, int padding, int flag) {
		super(context);
		this.flag = flag;
		this.padding = padding;
		// padding must already be assigned here, because init reads it to compute the column
		// width.
		init(pressInfos);
	}
	
	/**
	 * Sets up geometry, paints and layout for the given readings; calling it again decodes the
	 * bitmaps again and replaces the layout params.
	 */
	public void init(List<BloodPressInfo> pressInfos) {
		unit = getResources().getDimension(R.dimen.historyscore_tb);
		// window管理器
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// 半个屏幕宽减去左右边距
		locwidth = wm.getDefaultDisplay().getWidth() / 2 - padding * 2;
		// Example: a 1920-pixel-wide display with padding 60 gives locwidth 960 − 120 = 840 and a
		// base interval of 120.
		interval_left_right = locwidth / 7.0f;
		// With 1 to 6 readings the chart keeps the 7-column width and stretches each column; the
		// cast truncates the interval before multiplying and the division is integer, so 4
		// readings on a 117.5 interval give 117 × 7 = 819 and 819 / 4 = 204.
		if(pressInfos.size() < 7 && pressInfos.size() > 0) {
			width = (int) interval_left_right * 7;
			interval_left_right= (width / pressInfos.size()); // 少于7条数据时按7格宽度平分
		} else {
			// With 7 or more readings, each keeps the base interval and the view grows wider, for
			// example 10 × 120 = 1200. With no readings, the axis spans the 7 reserved columns.
			width = (int) interval_left_right * (pressInfos.isEmpty() ? 7 : pressInfos.size());
 		}
		textSize = unit * 1.3f;
		yWidth = unit * 1.0f;
		paint_date = new Paint();
		paint_date.setStrokeWidth(unit * 0.1f);
		paint_date.setAntiAlias(true);
		paint_date.setTextSize(textSize);
		paint_date.setColor(Color.BLACK);
		// -------------------------------------
		paint_xline = new Paint();
		paint_xline.setStrokeWidth(unit * 0.1f);
		paint_xline.setAntiAlias(true);
		paint_xline.setColor(xLineColor);
		// -------------------------------------
		paint_bp = new Paint();
		paint_bp.setStrokeWidth(unit * 0.1f);
		paint_bp.setAntiAlias(true);
		paint_bp.setColor(line_color);
		paint_bp.setTextSize(textSize);
		// ---------------------------------------
		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(unit * 0.1f);
		paint_brokenLine.setColor(line_color);
		paint_brokenLine.setAntiAlias(true);
		// --------------------------------------
		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_dottedline.setColor(fineLineColor);
		// 图标
		bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.bp_two_point);
		// x点
		x_bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.x_point);
		// Uses the possibly stretched interval, so 1 to 6 readings give about the 7-column width
		// (4 × 204 = 816), more readings give count × interval, and an empty list takes 7 base
		// columns.
		float view_width = interval_left_right;
		int x_point;
		if (pressInfos.size() != 0) {
			x_point = pressInfos.size();
		} else {
			x_point = 7;
		}
		ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams((int) (view_width * x_point), ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(parms);
		// The list is kept by reference and stored last; everything above used the argument
		// directly.
		this.pressInfos = pressInfos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw, so edits to the list after init change the vertical scale but
		// not the column geometry or the view width.
		minMax = calMaxAndMin();// 血压最大最小值
		// The axis sits 5 units above the bottom, leaving room for the date labels beneath it.
		sourceY = getHeight() - unit * 5;// 原点y坐标
		sourceX = 0;// 原点x坐标
		// An empty list draws only the bare axis, so the {0, 0} from calMaxAndMin is never used as
		// a scale.
		if (pressInfos != null && pressInfos.size() != 0) {
			myDrawBrokenLine(canvas);// 折线
			drawXLine(canvas);

		} else {
			drawX(canvas);
		}
	}

	private void myDrawBrokenLine(Canvas canvas) {
		// Plot height in pixels; with the 3-unit lift below, the lowest low sits 3 units above the
		// axis and the highest high 3 units below the view's top.
		float max = sourceY - unit * 6;// 上面空出1dp
		// Pixels per pressure unit. Example: sourceY 500 and unit 10 give max 440; values from 70
		// to 150 give value 5.5, so 70 plots at 470 and 150 at 30. When the lowest low equals the
		// highest high, the float division yields infinity.
		float value = max / (minMax[1] - minMax[0]);// 距离高度，血压差值，
		// 1:理想2:正常3:正常高 4:低血压5:轻度6:中度7:重度
		float interval_to_bottom = unit * 3;
		// Stops one short because each pass also draws the segments to reading i + 1; the last
		// reading is drawn after the loop, and a single reading skips the loop entirely.
		for (int i = 0; i < pressInfos.size() - 1; i++) {
			int level = pressInfos.get(i).getLevel();
			int high_press = Integer.parseInt(pressInfos.get(i).getHigh_press());
			int low_press = Integer.parseInt(pressInfos.get(i).getLow_press());
			// 画线
			canvas.drawLine(sourceX + interval_left_right / 2 + interval_left_right * i,
					sourceY - interval_to_bottom - (low_press - minMax[0]) * value,
					sourceX + interval_left_right / 2 + interval_left_right * (i + 1),
					sourceY - interval_to_bottom - (Integer.parseInt(pressInfos.get(i + 1).getLow_press()) - minMax[0]) * value,
					paint_brokenLine);
			// Same segment for the high values, forming the second polyline.
			canvas.drawLine(sourceX + interval_left_right / 2 + interval_left_right * i,
							sourceY - interval_to_bottom - (high_press - minMax[0]) * value,
							sourceX + interval_left_right / 2 + interval_left_right * (i + 1),
							sourceY- interval_to_bottom- (Integer.parseInt(pressInfos.get(i + 1).getHigh_press()) - minMax[0]) * value,
							paint_brokenLine);
			
			// The level picks the icon and the colour of the dashed line and labels; a level
			// outside 1 to 7 keeps whatever was last set, by an earlier reading, an earlier draw
			// or init. The icon is decoded from resources again on each pass of each draw.
			if (level == 4) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_four_point);
				paint_dottedline.setColor(low_blood_pressure_color);
				paint_bp.setColor(low_blood_pressure_color);
			} else if (level == 1) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_one_point);
				paint_dottedline.setColor(ideal_color);
				paint_bp.setColor(ideal_color);
			} else if (level == 2) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_two_point);
				paint_dottedline.setColor(normal_color);
				paint_bp.setColor(normal_color);
			} else if (level == 3) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_three_point);
				paint_dottedline.setColor(normal_high_color);
				paint_bp.setColor(normal_high_color);
			} else if (level == 5) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_five_point);
				paint_dottedline.setColor(light_color);
				paint_bp.setColor(light_color);
			} else if (level == 6) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_six_point);
				paint_dottedline.setColor(moderate_color);
				paint_bp.setColor(moderate_color);
			} else if (level == 7) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_seven_point);
				paint_dottedline.setColor(serious_color);
				paint_bp.setColor(serious_color);
			}
			// Dashed vertical line at the column centre, from the low point up to the high point.
			Path mPath = new Path();
			mPath.moveTo(
					sourceX+ interval_left_right / 2 + interval_left_right * i,
					sourceY	- interval_to_bottom - (low_press - minMax[0]) * value);
			mPath.lineTo(
					sourceX+ interval_left_right / 2 + interval_left_right * i,
					sourceY	- interval_to_bottom - (high_press - minMax[0]) * value);
			PathEffect effects = new DashPathEffect(new float[] 
					{unit * 0.3f,unit * 0.3f, unit * 0.3f,unit * 0.3f }, unit * 0.1f);
			paint_dottedline.setPathEffect(effects);
			canvas.drawPath(mPath, paint_dottedline);
			// Offsetting by half the bitmap size centres the icon on the plotted point.
			canvas.drawBitmap(
					bitmap_point,
					sourceX + interval_left_right / 2 + interval_left_right * i
							- bitmap_point.getWidth() / 2,
					sourceY
							- interval_to_bottom
							- (low_press - minMax[0]) * value
							- bitmap_point.getHeight() / 2, null);
			canvas.drawBitmap(
					bitmap_point,
					sourceX + interval_left_right / 2 + interval_left_right * i
							- bitmap_point.getWidth() / 2,
					sourceY
							- interval_to_bottom
							- (high_press - minMax[0]) * value
							- bitmap_point.getHeight() / 2, null);
			
	
			
			// The low label goes below its icon (half the icon height plus one text height down);
			// the high label goes above its icon.
			canvas.drawText(low_press + "", sourceX + interval_left_right / 2
					+ interval_left_right * i - textSize / 2, sourceY
					- interval_to_bottom - (low_press - minMax[0]) * value
					+ bitmap_point.getHeight() / 2 + textSize, paint_bp);
			
			canvas.drawText(high_press + "", sourceX
					+ interval_left_right / 2 + interval_left_right * i
					- textSize, sourceY - interval_to_bottom
					- (high_press - minMax[0]) * value
					- bitmap_point.getHeight() / 2 - textSize / 2, paint_bp);
		}
		// Repeats the per-reading drawing for the last reading, without a segment to a following
		// one.
		int level = pressInfos.get(pressInfos.size() - 1).getLevel();
		if (level == 4) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_four_point);
			paint_dottedline.setColor(low_blood_pressure_color);
			paint_bp.setColor(low_blood_pressure_color);
		} else if (level == 1) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_one_point);
			paint_dottedline.setColor(ideal_color);
			paint_bp.setColor(ideal_color);
		} else if (level == 2) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_two_point);
			paint_dottedline.setColor(normal_color);
			paint_bp.setColor(normal_color);
		} else if (level == 3) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_three_point);
			paint_dottedline.setColor(normal_high_color);
			paint_bp.setColor(normal_high_color);
		} else if (level == 5) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_five_point);
			paint_dottedline.setColor(light_color);
			paint_bp.setColor(light_color);
		} else if (level == 6) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_six_point);
			paint_dottedline.setColor(moderate_color);
			paint_bp.setColor(moderate_color);
		} else if (level == 7) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_seven_point);
			paint_dottedline.setColor(serious_color);
			paint_bp.setColor(serious_color);
		}
		// 最后一个点画上去
		canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2
				+ interval_left_right * (pressInfos.size() - 1)
				- bitmap_point.getWidth() / 2, sourceY - interval_to_bottom
				- (Integer.parseInt(pressInfos.get(pressInfos.size() - 1).getLow_press()) - minMax[0])
				* value - bitmap_point.getHeight() / 2, null);
		canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2
				+ interval_left_right * (pressInfos.size() - 1)
				- bitmap_point.getWidth() / 2, sourceY - interval_to_bottom
				- (Integer.parseInt(pressInfos.get(pressInfos.size() - 1).getHigh_press()) - minMax[0])
				* value - bitmap_point.getHeight() / 2, null);
		canvas.drawText(pressInfos.get(pressInfos.size() - 1).getLow_press(),
				sourceX + interval_left_right / 2
						+ interval_left_right * (pressInfos.size() - 1)
						- textSize / 2, sourceY - interval_to_bottom
						- (Integer.parseInt(pressInfos.get(pressInfos.size() - 1).getLow_press()) - minMax[0])
						* value + bitmap_point.getHeight() / 2 + textSize,
				paint_bp);
		canvas.drawText(pressInfos.get(pressInfos.size() - 1).getHigh_press(),
				sourceX + interval_left_right / 2
						+ interval_left_right * (pressInfos.size() - 1)
						- textSize, sourceY - interval_to_bottom
						- (Integer.parseInt(pressInfos.get(pressInfos.size() - 1).getHigh_press()) - minMax[0])
						* value - bitmap_point.getHeight() / 2 - textSize / 2,
				paint_bp);
		Path mPath = new Path();
		mPath.moveTo(sourceX+ interval_left_right / 2+ interval_left_right * (pressInfos.size() - 1),
					sourceY- interval_to_bottom	- (Integer.parseInt(pressInfos.get(pressInfos.size() - 1).getLow_press()) - minMax[0]) * value);
		mPath.lineTo(sourceX
				+ interval_left_right / 2
				+ interval_left_right * (pressInfos.size() - 1), sourceY
				- interval_to_bottom
				- (Integer.parseInt(pressInfos
						.get(pressInfos.size() - 1).getHigh_press()) - minMax[0])
				* value);
		PathEffect effects = new DashPathEffect(new float[] {
				unit * 0.3f,
				unit * 0.3f,
				unit * 0.3f,
				unit * 0.3f }, unit * 0.1f);
		paint_dottedline.setPathEffect(effects);
		canvas.drawPath(mPath, paint_dottedline);

	}

	/**
	 * 底部线
	 * 
	 * @param canvas
	 */
	private void drawX(Canvas canvas) {
		// Runs across the whole width from init, which is 7 base columns when there are no
		// readings.
		canvas.drawLine(sourceX, sourceY, sourceX + width, sourceY, paint_xline);
	}

	private void drawXLine(Canvas canvas) {
		for (int i = 0; i < (pressInfos.size() + 1); i++) {
			canvas.drawLine(sourceX + (i * interval_left_right) + yWidth / 2,
					sourceY, sourceX + ((i * 1) + interval_left_right)
							+ yWidth / 2, sourceY, paint_xline);
		}
		// One axis marker centred under each column.
		for (int j = 0; j < pressInfos.size(); j++) {
			canvas.drawBitmap(x_bitmap_point, sourceX + interval_left_right
					* j + interval_left_right / 2 - x_bitmap_point.getWidth()
					/ 2, sourceY - x_bitmap_point.getHeight() / 2, null);
		}
		String time = "";
		for (int i = 0; i < pressInfos.size(); i++) {
			if(flag == 1) {
				time = AESUtil.getMDTime(pressInfos.get(i).getTime());
				canvas.drawText(time, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize / 2, sourceY
						+ textSize + unit, paint_date);
			} else if(flag == 0){
				time = AESUtil.getMMDDTime(String.valueOf(pressInfos.get(i).getTime_n()));
				String timess = AESUtil.getHHmmTime(String.valueOf(pressInfos.get(i).getTime_n()));
				canvas.drawText(time, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize, sourceY
						+ textSize + unit, paint_date);
				canvas.drawText(timess, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize, sourceY
						+ textSize + unit + 20f, paint_date);
			}
		}
	}

	/**
	 * 计算血压最小值和最大值
	 * 
	 * @return 最小值，最大值
	 */
	private int[] calMaxAndMin() {
		// Example: readings 120/80, 135/70 and 110/75 give {70, 135}; an empty list gives {0, 0},
		// and a non-numeric pressure makes Integer.parseInt throw NumberFormatException.
		int dbp = 0, sbp = 0;
		int[] mm = new int[2];// 最小最大值
		for (int i = 0; i < pressInfos.size(); i++) {
			int temp_dbp = Integer.parseInt(pressInfos.get(i).getLow_press());
			int temp_sbp = Integer.parseInt(pressInfos.get(i).getHigh_press());
			if (i == 0) {
				dbp = temp_dbp;
				sbp = temp_sbp;
			} else {
				if (temp_dbp <= dbp) {
					dbp = temp_dbp;
				}
				if (temp_sbp >= sbp) {
					sbp = temp_sbp;
				}
			}
		}
		mm[0] = dbp;
		mm[1] = sbp;
		return mm;
	}

}
