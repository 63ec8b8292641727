/*
 * Draws a line chart of integer history values with labelled horizontal grid lines, a tick for the
 * current value and a line at a rating band boundary. onDraw fills the theme background and makes
 * sure history has at least two points. Then layoutChart scales the values, draws segments and
 * dots, and fills labels and the firstX, lastX, minY and maxY fields. drawAxes draws lines from
 * those, and onDraw prints each label. drawLine and drawDot use the canvas field set at the start
 * of onDraw, so they only work during a draw pass.
 */
package com.weldania.chesstime.board;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.RatingBand;
import com.weldania.resources.AttrResources;
import com.weldania.resources.ColorRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryChartView extends View {
	/**
	 * This is static, so one measured width is shared by every instance; onDraw replaces the
	 * default 75 with the width of "0000" before layout.
	 */
	private static int		 textWidth		= 75;
	
	private Canvas canvas = null;
	
	private Activity		 activity	    = null;
	private List<DataPoint>	 history		= new ArrayList<DataPoint>();
    private List<AxisTick> labels = new ArrayList<AxisTick>();
	private Rect			 bounds			= new Rect();
	private int				 viewHeight;
	private int				 viewWidth;
	private int				 currentValue;

    /**
     * These are pixel extents of the plotted series, written by layoutChart and read by drawAxes.
     */
    private int firstX = 0;
    private int lastX = 0;
    private int minY = 0;
    private int maxY = 0;
	
	public HistoryChartView(Context context) {
		super(context);
	}
	
    /**
     * Maps a value to a pixel y that shrinks as values grow, with fudge lifting it above maxY.
     * Example: maxY 390, fudge 20, value 1600, base 1400, yScale 0.5 and scale 0 give 390 - 120 =
     * 270. Every call here passes 0 for scale.
     */
    private float valueToY(float maxY, float fudge, int value, int minBase, float yScale, float scale) {
        return maxY - (fudge + ((value - minBase) * yScale)) - (scale/2);
    }
	
	private int maxValue() {
		int result = Integer.MIN_VALUE;
		for (DataPoint dp: history) {
			if (dp.value > result) {
				result = dp.value;
			}
		}
		return result;
	}
	
	/**
	 * Adds inc and truncates to a multiple of 10 by integer division: roundUp(1294, 5) goes to
	 * 1299, then 1290, while roundUp(1296, 5) gives 1300.
	 */
	private int roundUp(int n, int inc) {
		int result = n + inc;
		result = result / 10;
		result = result * 10;
		return result;
	}
	
	private void drawLine(float fromX, float fromY, float toX, float toY, Paint paint) {
        canvas.drawLine(fromX, fromY, toX, toY, paint);
	}
    
    private void drawDot(float x, float y, Paint paint) {
        // The radius follows the paint's stroke width and grows by a quarter on non-tablets; a
        // full 360-degree arc through the centre fills a circle with the paint's default fill
        // style.
        float radius = paint.getStrokeWidth();
        if (! AppUtils.isTablet(getContext())) {
            radius = (float)(radius * 1.25);
        }
        
        float left = x - radius;
        float top = y - radius;
        float right = x + radius;
        float bottom = y + radius;
        
        RectF box = new RectF(left, top, right, bottom);
        
        canvas.drawArc(box, 0, 360, true, paint);
    
    }
	
	private void layoutChart(Canvas canvas) {
        labels.clear();
        float plotWidth = viewWidth - textWidth + 20;
        float bottom = viewHeight-10;
        float xOffset = textWidth - 10;
        
        int dataMax = this.maxValue();
        int dataMin = this.minValue();
        
        int intervalSize = 5;
        int graphMax = roundUp(dataMax, intervalSize);
        int graphMin = roundDown(dataMin, intervalSize);
        // Example: data from 1210 to 1290 rounds to 1290 and 1200, then pads to 1390 and 1100, a
        // range of 290. With viewHeight 400, bottom is 390 and height is 350, so yscale is
        // 330/290; 1100 lands at y 370 and 1390 at y 40.
        graphMax += 100;
        graphMin -= 100;
        
        float scale = 20;
        plotWidth -= 100;
        if (AppUtils.isTablet(getContext())) {
            plotWidth += 60;
        }
        float height = bottom - 40;
        int range = graphMax-graphMin;
        float yscale = 1;
        if (range != 0) {
            yscale = (height - scale) / range;
        }

        Paint p = new Paint();
        p.setColor(getContext().getResources().getColor(ColorRes.chartLine));
        p.setStrokeWidth(3);
        if (AppUtils.isTablet(getContext())) {
            p.setStrokeWidth(1);
        }
        
        Paint historyLine = new Paint();
        historyLine.setColor(getContext().getResources().getColor(ColorRes.chartHistoryLine));
        historyLine.setStrokeWidth(5);
        if (AppUtils.isTablet(getContext())) {
            historyLine.setStrokeWidth(1);
        }
        
        Paint historyDot = new Paint();
        historyDot.setColor(getContext().getResources().getColor(ColorRes.chartHistoryDot));
        historyDot.setStrokeWidth(5);
        if (AppUtils.isTablet(getContext())) {
            historyDot.setStrokeWidth(1);
        }

        // onDraw guarantees at least two points, so the divisor is never zero; five points over a
        // plotWidth of 300 sit 70px apart.
        float xscale = (plotWidth-scale) / (history.size()-1);
        // A prevX of -100 means there is no earlier point, so the first point draws no segment.
        float prevX = -100;
        float prevY = -100;
        // x starts at xOffset and xOffset is added again when drawing, so the first point sits 2 *
        // xOffset from the left edge.
        float x = xOffset;

        for (DataPoint dp: history) {
            float y = bottom - (scale + ((dp.value - graphMin) * yscale));
            if (prevX > 0) {
                this.drawLine(prevX+xOffset, prevY, x+xOffset, y, historyLine);
            }
            // firstX and minY are only seeded while they are 0, and maxY only grows, so these
            // values carry over into later passes and draws.
            if (firstX == 0) {
                firstX = (int)(x + xOffset);
            }
            if (minY == 0) {
                minY = (int)y;
            }
            if (y < minY) {
                minY = (int)y;
            }
            if (y > maxY) {
                maxY = (int)y;
            }
            lastX = (int)(x + xOffset);
            prevY = y;
            prevX = x;
            x += xscale;
        }
        x = xOffset;
        
        // Dots are drawn in a second pass so each one sits over both segments that meet at it.
        for (DataPoint dp: history) {
            float y = bottom - (scale + ((dp.value - graphMin) * yscale));
            
            drawDot(x+xOffset, y, historyDot);
            
            x += xscale;
        }
           
        float yOffset = valueToY(bottom, scale, graphMax, graphMin, yscale, 0);
        this.labels.add(new AxisTick(yOffset, graphMax));
        // Example: a range of 290 with 9 labels gives a step of 32, adding ticks from 1358 down to
        // 1102 below the top tick at 1390.
        int labelCount = 9;
        if (AppUtils.isSmallScreen(activity)) {
            labelCount = 4;
        }
        int labelStep = range / labelCount;
        int labelValue = graphMax;
        for (int i=0; i<labelCount; i++) {
            labelValue -= labelStep;
            yOffset = valueToY(bottom, scale, labelValue, graphMin, yscale, 0);
            labels.add(new AxisTick(yOffset, labelValue));
        }  
        // This tick is marked highlighted, so drawAxes draws no grid line for it, though onDraw
        // still prints its number.
        yOffset = valueToY(bottom, scale, this.currentValue, graphMin, yscale, 0);
        this.labels.add(new AxisTick(yOffset, this.currentValue, true));
        
        // Uses the lower bound of the current value's band unless it falls below the lowest data
        // value, in which case the upper bound is used instead.
        int bandValue = RatingBand.lowerBoundFor(currentValue);
        if (bandValue < dataMin) {
            bandValue = RatingBand.upperBoundFor(currentValue);
        }
        yOffset = valueToY(bottom, scale, bandValue, graphMin, yscale, 0);
        // Negative values mark the rating band line
        this.labels.add(new AxisTick(yOffset, -1 * bandValue));
        

	}

	private int minValue() {
		int result = Integer.MAX_VALUE;
		for (DataPoint dp: history) {
			if (dp.value < result) {
				result = dp.value;
			}
		}
		return result;
	}
	
	private int roundDown(int n, int inc) {
		// Subtracts inc, then truncates to a multiple of 10: roundDown(1214, 5) goes to 1209, then
		// 1200.
		int result = n - inc;
		result = result / 10;
		result = result * 10;
		return result;
	}
	
	private void drawAxes(Canvas canvas) {
		Paint thinPaint = new Paint();	
		thinPaint.setColor(getContext().getResources().getColor(ColorRes.chartAxis));
        
        Paint highlightLine = new Paint();
        highlightLine.setColor(getContext().getResources().getColor(ColorRes.chartBandLine));
        highlightLine.setStrokeWidth(5);
        if (AppUtils.isTablet(getContext())) {
            highlightLine.setStrokeWidth(2);
        }
        
        Paint tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(ColorRes.chartTick));
        tickPaint.setStrokeWidth(5);
        if (AppUtils.isTablet(getContext())) {
            tickPaint.setStrokeWidth(2);
        }
        
        // Tracks the vertical span of the ticks so the two vertical axes reach between the
        // outermost grid lines.
        float minTickY = Float.MAX_VALUE;
        float maxTickY = Float.MIN_VALUE;
        for (AxisTick tick: labels) {
            float ty = tick.position;
            // Band lines get the thicker band paint, and the highlighted current-value tick gets
            // no line.
            if (tick.value < 0) {
                this.drawLine(firstX, ty, lastX, ty, highlightLine);
            }else {
                if (! tick.highlighted) {
                    this.drawLine(firstX, ty, lastX, ty, thinPaint);
                }
            }
            if (tick.position < minTickY) {
                minTickY = tick.position;
            }
            if (tick.position > maxTickY) {
                maxTickY = tick.position;
            }
        }
        
        // Draw vertical axes
        drawLine(firstX, minTickY, firstX, maxTickY, thinPaint);
        drawLine(lastX, minTickY, lastX, maxTickY, thinPaint);
	}
	


	public void setCurrentValue(int value) {
		currentValue = value;
	}

	public void setActivity(Activity a) {
		activity = a;
	}
	
	public void setHistory(List<DataPoint> hist) {
		history = hist;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		Paint p = new Paint();
		p.setColor(getContext().getResources().getColor(ColorRes.chartText));
		p.setStyle(Style.FILL);
        p.setStrokeWidth(2);
        
        int size = 30;
        if (AppUtils.isTablet(getContext())) {
            size = 21;
        }
		p.setTextSize(size);
		p.setTextAlign(Align.LEFT);
		
		
		
		
		// Measured at the current text size, so layout leaves room for four-digit labels.
		textWidth = (int)p.measureText("0000");
		
		
		this.getDrawingRect(bounds);
		viewWidth = bounds.right - bounds.left;
		viewHeight = bounds.bottom - bounds.top;
		int c = getResources().getColor(android.R.color.white);
		Paint bp = new Paint();
		// The background comes from the theme's chartBackground attribute, and is 0 if the theme
		// does not set it.
		TypedArray arr = getContext().getTheme().obtainStyledAttributes(new int[] { AttrResources.chartBackground});
		c = arr.getColor(0, 0);
		arr.recycle();
		bp.setColor(c);
		canvas.drawRect(bounds, bp);
		// A null or empty history is replaced by a new list of two points at the current value,
		// drawing a flat line; the caller's list is not touched in this case.
		if (history == null || history.size() == 0) {
			history = new ArrayList<DataPoint>();
			history.add(new DataPoint(currentValue, new Date()));
			history.add(new DataPoint(currentValue, new Date()));
		}
		// A single-point history has its first point added again, directly into the list given to
		// setHistory.
		while (history.size() < 2) {
			history.add(history.get(0));
		}
		
		layoutChart(this.canvas);
		drawAxes(this.canvas);
        for (AxisTick tick: labels) {
            String t = null;
            // Band ticks print the band name to the right of the axis, and other ticks print the
            // number left of x = textWidth, with separate phone and tablet offsets.
            if (tick.value < 0) {
                t = RatingBand.getNameForRating(tick.value * -1);
                if (AppUtils.isTablet(getContext())) {
                    canvas.drawText(t, textWidth + 30, tick.position + 20, p);
                }else {
                    canvas.drawText(t, textWidth + 100, tick.position + 40, p);
                }
            }else {
                t = "" + tick.value;
                if (AppUtils.isTablet(getContext())) {
                    canvas.drawText(t, textWidth - 25, tick.position + 10, p);
                }else {
                    canvas.drawText(t, textWidth - 50, tick.position + 10, p);
                }
            }
        }
		
		// A second layout pass redraws the series over the grid lines and text, and rebuilds
		// labels the same way.
		layoutChart(this.canvas);
		
	}
}
