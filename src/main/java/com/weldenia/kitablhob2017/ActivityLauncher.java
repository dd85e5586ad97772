/*
 * Starts app screens either from a ready intent or from a class name resolved against the app
 * package. Both launch paths call LaunchScheduler.prepare and then schedule a StartActivityTask
 * for the calling activity, so the start is queued rather than run inline. A named class that is
 * not an Activity is built with its no-argument constructor instead, and each of its declared
 * methods named runIntent is invoked with the calling activity. Only a failed class lookup is
 * logged; other failures end quietly with no launch.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//==============================================================================
// Class: ActivityLauncher
//------------------------------------------------------------------------------
public final class ActivityLauncher {
    /**
     * The intent is used as given, with no flags added, unlike the intent built in
     * launchActivityByName.
     */
    public static void startActivityWithIntent(Activity activity, Intent intent) {
        LaunchScheduler.prepare();
        LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
    }

    //--------------------------------------------------------------------------
    // Static Method: launchActivityByName(Activity activity, String className, String appName)
    //--------------------------------------------------------------------------
    public static void launchActivityByName(Activity activity, String className, String appName) {
        // className is relative to the app package. For example, "Player" resolves to
        // com.weldenia.kitablhob2017.Player.
        String fullClassName = activity.getPackageName() + "." + className;
        Class activityClass;
        Object instance;
        try {
            activityClass = Class.forName(fullClassName);
            // isAssignableFrom matches Activity subclasses at any depth, so any screen class takes
            // the intent path.
            if (Activity.class.isAssignableFrom(activityClass)) {
                Intent intent = new Intent(activity, activityClass);
                // CLEAR_TOP finishes the activities above an existing instance of the target in
                // the task instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LaunchScheduler.prepare();
                LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
            } else {
                // newInstance needs an accessible no-argument constructor; otherwise the exception
                // lands in the last catch and nothing runs.
                instance = activityClass.newInstance();
                Method[] methods = activityClass.getDeclaredMethods();
                Method method = null;
                // The loop does not stop at a match, and getDeclaredMethods lists only this
                // class's own methods, so runIntent methods inherited from a superclass are not
                // called.
                for (int i = 0, j = methods.length; i < j; ++i) {
                    method = methods[i];
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent arrives wrapped in
                            // InvocationTargetException and is dropped, and the loop goes on.
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class is logged with this message, and no launch happens.
            String message = "Unknown class '" + fullClassName + "' for '" + appName + "' activity.";
            Log.e("ActivityLauncher", message);
        } catch (InstantiationException | IllegalAccessException e) {

        }
    }
}
//==============================================================================
// Class: ActivityLauncher
//------------------------------------------------------------------------------
