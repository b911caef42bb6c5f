/*
 * Keeps one app-wide progress dialog in static fields, tied through a weak reference to the
 * activity given to the last show call. The two short overloads fill in defaults and pass
 * everything to the five-argument version. That version first closes any dialog that is showing,
 * then reuses the dialog only when it belongs to the same activity, applies the cancel rules and
 * message, and shows it. dismissDialog closes the dialog and drops the activity reference.
 */
package com.galnero.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class ProgressDialogUtil
{
	/**
	 * Held weakly so the static field does not keep the activity alive; dismissDialog clears and
	 * nulls it, which makes later dismiss calls do nothing until the next show.
	 */
	private static WeakReference<Activity> wrActivity;
	private static ProgressDialog progressDialog;
	
	/**
	 * 显示进度条，手机返回键可取消，点击dialog以外区域不取消 
	 * @param activity
	 * @param msg
	 */
	public static void showProgressDialog(Activity activity, String msg)
	{
		// Defaults: a touch outside does not cancel, the back key cancels, and the activity stays
		// open.
		showProgressDialog(activity, msg, false, true, false);
	}
	
	/**
	 * 显示进度条，手机返回键可取消，点击dialog以外区域不取消 
	 * <p>当canFinishActivity为true，取消时同时finish Activity 
	 * @param activity
	 * @param msg
	 * @param canFinishActivity
	 */
	public static void showProgressDialog(Activity activity, String msg, boolean canFinishActivity)
	{
		showProgressDialog(activity, msg, false, true, canFinishActivity);
	}
	
	/**
	 * 显示进度条 
	 * @param activity
	 * @param msg
	 * @param cancelOnTouch			点击dialog以外区域是否可以取消进度条
	 * @param isBackCancel			设备返回键是否可以取消进度条
	 * @param canFinishActivity		取消时是否finish Activity
	 */
	public static void showProgressDialog(Activity activity, String msg, boolean cancelOnTouch, boolean isBackCancel, final boolean canFinishActivity)
	{
		if(activity == null)
		{
			return;
		}
		
		// The same instance may be reused below, so it is closed before being set up again.
		if(isProgressShowing())
		{
			dismissDialog();
		}
		wrActivity = new WeakReference<Activity>(activity);
		// A ProgressDialog is bound to the context it was built with, so a new one is made
		// whenever the activity differs.
		if(progressDialog == null || progressDialog.getOwnerActivity() != activity)
		{
			progressDialog = new ProgressDialog(wrActivity.get());
			progressDialog.setOwnerActivity(activity);
		}
		progressDialog.setCancelable(isBackCancel);
		progressDialog.setCanceledOnTouchOutside(cancelOnTouch);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
				if(wrActivity != null && canFinishActivity)
				{
					Activity activity;
					try
					{
						// If the activity has already been collected, get() returns null and the
						// NullPointerException is caught here.
						activity = wrActivity.get();
						activity.finish();
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
        progressDialog.setMessage(msg);
        try
        {
        	// show() can throw when the activity's window is no longer valid; the error is only
        	// printed.
        	progressDialog.show();
        } catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	public static boolean isProgressShowing()
	{
		if(progressDialog != null)
		{
			return progressDialog.isShowing();
		}
		return false; 
    }
	
	/**
	 * 关闭消息提示框（包含进度条） 
	 */
    public static void dismissDialog()
    {
    	// Skips when no show happened since the last dismiss, or when the activity has been
    	// collected.
    	if(wrActivity != null && wrActivity.get() != null && progressDialog != null)
    	{
    		try
			{
	    		progressDialog.dismiss();
	    		wrActivity.clear();
	    		wrActivity = null;
			} catch(Exception e)
			{
				e.printStackTrace();
			}
    	}
    }
}
