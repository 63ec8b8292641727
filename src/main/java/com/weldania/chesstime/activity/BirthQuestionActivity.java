/*
 * Collects a birth date in three text fields, pre-filling each field from the stored value when
 * that value is positive, and saves the date through AppUtils.setBirthDate before closing.
 * setMonthYear reads the fields as numbers and range-checks them, then asks a non-lenient Calendar
 * to confirm that the day exists in that month; only a date that passes both checks is stored.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.Calendar;

public class BirthQuestionActivity extends BaseActivity {
	// Reads a field as a number, -1 if it does not hold one.
	private int readFieldNumber( int id )
	{
		try
		{
			String s = getFieldText( id );
			return Integer.parseInt( s );
		}catch( Exception e )
		{
			return -1;
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.birth_question_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.birth_question);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        if( AppUtils.getBirthYear() > 0 )
        	setFieldText(Ids.birth_year, "" + AppUtils.getBirthYear() );
        if( AppUtils.getBirthMonth() > 0 )
        	setFieldText(Ids.birth_month, "" + AppUtils.getBirthMonth() );
        if( AppUtils.getBirthDay() > 0 )
        	setFieldText(Ids.birth_day, "" + AppUtils.getBirthDay() );
	}
	
	public void setMonthYear( View v )
	{
		if( v != null )
		{
			AppUtils.hideKeyboard( v.getContext(), v );
		}
		
		int month = readFieldNumber( Ids.birth_month );
		int day = readFieldNumber( Ids.birth_day );
		int year = readFieldNumber( Ids.birth_year );
		
		// Out-of-range input leaves the screen open with no alert; for example month 13 or year
		// 1899 does nothing.
		if( month >= 1 && month <= 12 && day >= 1 && day <= 31 && year >= 1900 && year <= AppUtils.getCurrentYear() )
		{
			Calendar c = Calendar.getInstance();
            c.setLenient( false );
            // Calendar months are zero-based, so May (5) is set as 4. Day 31 with month 4 passes
            // the range check above, but April has no 31st, so getTime throws.
            c.set( year, month-1, day, 0, 0 );
            // a non-lenient calendar throws here for dates that do not exist
            try {
                c.getTime();
            }catch( Exception e )
            {
            	showSimpleAlert( "Please enter a valid date" );
            	return;
            }
            
        	AppUtils.setBirthDate( year, month, day );
			finish();
		}
	}
}
