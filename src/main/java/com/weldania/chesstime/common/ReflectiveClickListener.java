/*
 * On each click, looks up a public method of the activity, including inherited ones, with the
 * given name and a single View parameter, and calls it with the clicked view. A missing method or
 * an exception thrown by it is logged at debug level and otherwise ignored.
 */
package com.weldania.chesstime.common;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

public class ReflectiveClickListener implements View.OnClickListener {

    String methodName;
    Activity activity;

    public ReflectiveClickListener(String methodName, Activity activity) {
        this.methodName = methodName;
        this.activity = activity;
    }
    
    public void onClick(View v) {
        try {
            Method m = activity.getClass().getMethod(methodName, new Class[]{View.class});
            m.invoke(activity, new Object[]{v});
        } catch (Exception e) {
            Logger.logDebug("ReflectiveOnClick", "Error calling: " + methodName + " e:" + e.getMessage());
        }
    }

}
