/*
 * Starts a screen of the app from a ready Intent or from a class name under the app's package.
 * Both launch paths call LifecycleHelper.prepare and then execute with a StartActivityRunnable. A
 * named class that is not an Activity is instead created with its no-argument constructor, and its
 * runIntent methods are called with the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchActivity(Activity activity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.execute(activity, new StartActivityRunnable(activity, intent));
    }

    public static void launchByClassName(Activity activity, String hookName, String activityTitle) {
        String packageName = activity.getPackageName();
        // For package a.b and hookName Player, the class looked up is a.b.Player.
        String className = packageName + "." + hookName;

        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> cls = Class.forName(className);

            if (activityClass.isAssignableFrom(cls)) {
                Intent intent = new Intent(activity, cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                LifecycleHelper.prepare();
                LifecycleHelper.execute(activity, new StartActivityRunnable(activity, intent));
            } else {
                // Other classes are instantiated and their runIntent methods invoked
                Object hookInstance = cls.newInstance();
                Method[] methods = cls.getDeclaredMethods();

                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is caught for that method and
                            // the loop goes on. An IllegalAccessException from invoke reaches the
                            // outer catch and ends the loop.
                            method.invoke(hookInstance, (Object) activity);
                        } catch (InvocationTargetException e) {
                            // ignored
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + className + "' for '" + activityTitle + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
            // ignored
        }
    }
}
