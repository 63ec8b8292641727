/*
 * Draws a rating history chart from the rating entries the server returns, filtered either by a
 * trailing window of days or by calendar year. onGamesLoaded stores the entries and finds their
 * year range, then refreshPlot rebuilds the labels, filters the points and replaces the chart
 * view. Period state lives in daysToShow and selectedYear, and a selectedYear above zero means
 * year mode, which overrides daysToShow. Menu items choose the mode, while onLeft and onRight step
 * through the labels with wraparound using getSelectedIndex, nextIndex, previousIndex and
 * setPeriod.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.board.DataPoint;
import com.weldania.chesstime.board.HistoryChartView;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RatingGraphActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback
{
	/**
	 * Zero means window mode; above zero, only entries from this year are plotted.
	 */
	private int selectedYear;
	/**
	 * Earliest and latest years among the entries, set in onGamesLoaded; they build the year
	 * labels and decide which year arrows are hidden.
	 */
	private int minYear;
	private int maxYear;
	/**
	 * 99999 days is the all period and reaches back more than 270 years, so its cutoff excludes
	 * nothing in practice.
	 */
	private int daysToShow = 99999;
	/**
	 * Raw entries, each a Map read for "rating" and "game.lastMove"; null until data loads.
	 */
	private List ratings = null;

    @SuppressLint("SimpleDateFormat")
	private void refreshPlot() {
    	
    	// Window labels run 0 to 5 in the order getSelectedIndex and setPeriod use: all, year, six
    	// months, three months, month, week.
    	labels = new String[]{
    			getString(StringIds.periodAll),
    			getString(StringIds.periodYear),
    			getString(StringIds.periodSixMonths),
    			getString(StringIds.periodThreeMonths),
    			getString(StringIds.periodMonth),
    			getString(StringIds.periodWeek)
    	};
    	
    	// In year mode there is one label per year from minYear to maxYear, so 2016 to 2018 gives
    	// three labels, with index 0 for 2016.
    	if(selectedYear > 0){
    		labels = new String[maxYear - minYear + 1];
    		for(int i=0;i<(maxYear - minYear) + 1;++i){
    			labels[i] = "" + (minYear + i);
    		}
    	}
    	
		if(ratings == null){
			ratings = new ArrayList();
			
		}
		// The int day count is widened by the long DAY_IN_MILLIS, so it cannot overflow; 30 days
		// reaches 2,592,000,000 ms back from now.
		long msToShow = daysToShow * DateUtils.DAY_IN_MILLIS;
		long cutoff = System.currentTimeMillis() - msToShow;
		
		Logger.logDebug("Plot", "Days To Show: " + daysToShow);
		Logger.logDebug("Plot", "Cuttoff: " + new Date(cutoff));

		Logger.logDebug("Plot", "Total points: " + ratings.size());

		
		List<DataPoint> points = new ArrayList<DataPoint>();
		
		// Stays 1200 for an empty list; otherwise it ends as the rating of the last entry in list
		// order, even when that entry is filtered out.
		int lastRating = 1200;
		long lastTime = Long.MIN_VALUE;
		
		Calendar cal = Calendar.getInstance();
		
		for(Object object : ratings){
			Map data = (Map)object;
			int rating = AppUtils.getInt(data, "rating");
			Date date = AppUtils.getDate(data, "game.lastMove");
			
			lastRating = rating;
			
			// Year mode ignores the cutoff; window mode skips entries older than it.
			if(selectedYear > 0){
				// only points from the selected year
				cal.setTime(date);
				if(cal.get(Calendar.YEAR) == selectedYear){
					points.add(new DataPoint(rating, date));
					if(date.getTime() > lastTime){
						lastTime = date.getTime();
					}
				}
			}
			else if(date.getTime() < cutoff){
				continue;
			}
			else{
				points.add(new DataPoint(rating, date));
				if(date.getTime() > lastTime){
					lastTime = date.getTime();
				}
				
			}
		}
		
		Logger.logDebug("Plot", "Total points render: " + points.size());
				
		// A new chart view replaces whatever the container held, so repeated refreshes do not
		// stack charts.
		HistoryChartView historyChartView = new HistoryChartView(this);
		historyChartView.setHistory(points);
		historyChartView.setActivity(this);
		historyChartView.setCurrentValue(lastRating);
		LinearLayout layout = (LinearLayout)findViewById(Ids.chartContainer);
		layout.removeAllViews();
		
		layout.addView(historyChartView);
		
		setActionBarTitle(getPeriodLabel());
		String title = getString(StringIds.currentRatingPrefix) + lastRating;


		setFieldText(Ids.currentRatingText, title);
		// The arrow labels show the neighbouring period names and wrap around the ends of labels.
		setFieldText(Ids.previousPeriodLabel, labels[previousIndex(labels.length)]);
		setFieldText(Ids.nextPeriodLabel, labels[nextIndex(labels.length)]);
		// In year mode the arrow past the newest year or before the oldest year is hidden.
		setFieldInvisible(Ids.nextPeriodLabel, selectedYear == maxYear);
		setFieldInvisible(Ids.previousPeriodLabel, selectedYear == minYear);
	}

    /**
     * Maps the current state to its position in labels; a daysToShow value not listed falls back
     * to 0, the all period.
     */
    private int getSelectedIndex(){
    	if(selectedYear > 0){
    		return (selectedYear - minYear);
    	}
    	if(daysToShow == 365){
			return 1;
		}
		if(daysToShow == 90){
			return 3;
		}
		if(daysToShow == 30){
			return 4;
		}
		if(daysToShow == 7){
			return 5;
		}
		if(daysToShow == 182){
			return 2;
		}
		return 0;
    }
    
    private String getPeriodLabel(){
    	if(selectedYear > 0){
    		return "Year: " + selectedYear;
    	}
		if(daysToShow == 365){
			return getString(StringIds.periodYear);
		}
		if(daysToShow == 90){
			return getString(StringIds.periodThreeMonths);
		}
		if(daysToShow == 30){
			return getString(StringIds.periodMonth);
		}
		if(daysToShow == 182){
			return getString(StringIds.periodSixMonths);
		}
		if(daysToShow == 7){
			return getString(StringIds.periodWeek);
		}
		
		return getString(StringIds.periodAll);
    }
    
    String[] labels = new String[]{};
    
    /**
     * Wraps forward, so with six labels index 5 goes to 0; previousIndex likewise wraps 0 to count
     * - 1.
     */
    private int nextIndex(int count){
    	return (getSelectedIndex() + 1) % count;
    }
    
    private int previousIndex(int count){
    	int index = getSelectedIndex() - 1;
    	if(index < 0){
    		return count - 1;
    	}
    	return index;
    }
    /**
     * Inverse of getSelectedIndex: in year mode the index is an offset from minYear, otherwise it
     * picks a day count, and unknown indices leave daysToShow unchanged.
     */
    private void setPeriod(int labelIndex){
    	if(selectedYear > 0){
    		selectedYear = minYear + labelIndex;
    		return;
    	}
    	
    	switch(labelIndex){
    	case 0:
    		daysToShow = 99999;
    		break;
    	case 1:
    		daysToShow = 365;
    		break;
    	case 2:
    		daysToShow = 182;
    		break;
    	case 3:
    		daysToShow = 90;
    		break;
    	case 4:
    		daysToShow = 30;
    		break;
    	case 5:
    		daysToShow = 7;
    		break;
    		default:
        		break;
    	}
    }

	@Override
	protected boolean allowsSmartLandscape() {
		return false;
	}

	@Override
	public void onGamesLoaded(ServerResponse result) {
		Logger.logDebug("Plot", "Have data");

		ratings = result.getResultList();
				
		// Starting from the extreme int values lets the first entry set both bounds.
		minYear = Integer.MAX_VALUE;
		maxYear = Integer.MIN_VALUE;
		Calendar cal = Calendar.getInstance();
		
		for(Object object : ratings){
			Map data = (Map)object;
			Date date = AppUtils.getDate(data, "game.lastMove");
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			
			if(year < minYear){
				minYear = year;
			}
			if(year > maxYear){
				maxYear = year;
			}
		}
		
		refreshPlot();
	}

	@Override
	public void onResult(ServerResponse result, Request request) {
		
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.ratingGraphTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityRatingGraph);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.ratingGraph, menu);
		return true;
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

	}

    public void onLeft(View v){
    	setPeriod(previousIndex(labels.length));
		refreshPlot();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Every item first leaves year mode; only menuByYear enters it again, at the newest year.
    	selectedYear = 0;
    	
    	if(item.getItemId() == Ids.menuThreeMonths){
			daysToShow = 90;
		}
		if(item.getItemId() == Ids.menuWeek){
			daysToShow = 7;
		}
		if(item.getItemId() == Ids.menuMonth){
			daysToShow = 30;
		}
		if(item.getItemId() == Ids.menuSixMonths){
			daysToShow = 182;
		}
		if(item.getItemId() == Ids.menuYear){
			daysToShow = 365;
		}
		if(item.getItemId() == Ids.menuAll){
			daysToShow = 99999;
		}
		if(item.getItemId() == Ids.menuByYear){
			selectedYear = maxYear;
		}
		
		
		refreshPlot();
				
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        return super.onPrepareOptionsMenu(menu);
    }

    public void onRight(View v){
    	setPeriod(nextIndex(labels.length));
		refreshPlot();
    }

	@Override
	public ServerResponse fetchServerData() {
		return ChessClient.getInstance().get("/jgame/ratingHistory");
	}

	@Override
	public boolean requiresSession() {
		return false;
	}

	@Override
	public String getTrackingName() {
		return "RatingGraph";
	}

}
