/*
 * Drives GCM setup from the app side and keeps static state shared with GCMIntentService.
 * RegistGCM, StartGCM, RestoreGCM, EndGCM and CheckGCMIntent all act through the activity given to
 * SetBaseActivity, and SetPushServerURL supplies the base URL for every server call. RegistGCM
 * registers a broadcast receiver, then either asks GCM for a registration id or, when one is
 * already stored, re-posts it from an AsyncTask kept in m_registerTask so EndGCM can cancel it.
 * StartGCM copies the app, user and device ids into GCMIntentService and re-posts the saved id.
 * CheckGCMIntent reads the uri, arg and id extras that notifications pass to the launching intent.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

public class GCMPush {
	/**
	 * Set by StartGCM; EndGCM does nothing until it is true.
	 */
	public static boolean m_bStartGCM = false;
	public static Activity m_baseActivity = null;
	/**
	 * Base URL to which /register, /report and /unregister are appended.
	 */
	public static String m_pushServerURL = "";
	/**
	 * Last "id" extra seen by CheckGCMIntent; an intent without that key leaves the old value in
	 * place.
	 */
	public static String m_pushID;
	/**
	 * Decoded "arg" extra. It is reset to null at the start of each CheckGCMIntent and by
	 * StartGCM's background task.
	 */
	public static String m_pushArg;
	/**
	 * Read by GCMIntentService.onMessage through IsGCMEnabled; pushes are shown from the start
	 * until SetEnableGCM(false) is called.
	 */
	public static boolean m_bPush = true;
	/**
	 * Built once on the first RestoreGCM and reused on later calls.
	 */
	private static IntentFilter m_gcmIntentFilter = null;
    /**
     * Registration id read by the last RegistGCM. While it is empty, ReregistToANBServer sends
     * nothing.
     */
    private static String m_regId = "";
	
	public static void SetPushServerURL(String in_strURL)
	{
		m_pushServerURL = in_strURL;
	}
	
	/**
	 * Stores the same activity in GCMIntentService as well, so its onRegistered callback can reach
	 * the UI thread.
	 */
	public static void SetBaseActivity(Activity activity)
	{
		m_baseActivity = activity;
		GCMIntentService.SetBaseActivity(activity);		
	}
	
	/**
	 * checkDevice and checkManifest throw when the device or manifest lacks GCM support, and the
	 * outer catch then logs and stops. An empty stored id triggers a new GCM registration, whose
	 * id later arrives in GCMIntentService.onRegistered. Otherwise the stored id is re-posted to
	 * the push server on a background task.
	 */
	public static void RegistGCM() {
		// Make sure the device has the proper dependencies.
		try
		{
			GCMRegistrar.checkDevice(m_baseActivity);	//GCM Device/Manifest Check
			GCMRegistrar.checkManifest(m_baseActivity);
	
		    // Re-Register GCM Receiver
			RestoreGCM();
	        
		    // Register Device
	        final String regId = GCMRegistrar.getRegistrationId(m_baseActivity); //registetion id 가지고 오기
	        // Kept so ReregistToANBServer can post the same id later without asking GCM again.
	        m_regId = regId;
	        
	        AnimasActivity.DebugLog("----------------------------------------");
	        AnimasActivity.DebugLog("RegistGCM regID - " + regId);
	        AnimasActivity.DebugLog("----------------------------------------");
	        
	        if ("".equals(regId)) {
	            // Automatically registers application on startup.
	            AnimasActivity.DebugLog("RegistGCM - Automatically registers application on startup.");
	            // Registration is asynchronous; the id arrives later through
	            // GCMIntentService.onRegistered.
	            GCMRegistrar.register(m_baseActivity.getApplicationContext(), GCMIntentService.SENDER_ID);
	        } else {		        
		        AnimasActivity.DebugLog("RegistGCM - Run In Background - Re-Regist");
		        m_baseActivity.runOnUiThread(new Runnable() {
					public void run() {	
						try
						{
					        AnimasActivity.DebugLog("----------------------------------------------");
					        AnimasActivity.DebugLog("GCMIntentService > Run Background Thread");
					        AnimasActivity.DebugLog("----------------------------------------------");
					        
					        // Try to register again, but not in the UI thread.
					        // It's also necessary to cancel the thread in EndGCM(),
					        // hence the use of AsyncTask instead of a raw thread.
					        
					        m_registerTask = new AsyncTask<Void, Void, Void>() {
		
								@Override
					            protected Void doInBackground(Void... params) {
					                // Both branches post the stored id, but only the
					                // not-yet-registered branch undoes the GCM registration on
					                // failure.
					                boolean registered =
					                        GCMRegistrar.isRegisteredOnServer(m_baseActivity);
					                
					                if (registered) {
									    AnimasActivity.DebugLog("Background - RegisterToANBServer");
					                	GCMIntentService.RegistToANBServer(m_baseActivity, regId);
					                } 
					                else
					                {
									    AnimasActivity.DebugLog("Background - Try to register again, but not in the UI thread.");
	
					                	boolean IsSuccess = GCMIntentService.RegistToANBServer(m_baseActivity, regId);
					                	
					                    // RegistToANBServer returns true when m_appName is empty,
					                    // so the device is unregistered only after a failed post
					                    // made with an app name set.
					                    if(!IsSuccess) {
									    	// The GCM library then calls
									    	// GCMIntentService.onUnregistered, which checks the
									    	// registered-on-server flag.
									    	GCMRegistrar.unregister(m_baseActivity);
									    	AnimasActivity.DebugLog("Background - Unregistered");
					                    }
					                }
					                return null;
					            }
		
					            @Override
					            protected void onPostExecute(Void result) {
								    AnimasActivity.DebugLog("--------------------------------------");
								    AnimasActivity.DebugLog("Background - On Post Execute");
								    AnimasActivity.DebugLog("--------------------------------------");
					                // Clearing the reference after the task finishes keeps EndGCM
					                // from cancelling a task that has already completed.
					                m_registerTask = null;
					            }
		
					        };

						    AnimasActivity.DebugLog("Background Execute");
					        m_registerTask.execute(null, null, null);
						}
				        catch( Exception ex ) {AnimasActivity.DebugLog("GCM Push - RegistGCM Exception : " + ex.toString());}
					}
		        });
	        }

		}
        catch( Exception ex ) {AnimasActivity.DebugLog("RegistGCM Exception : " + ex.toString());}
	}
	
	/**
	 * Blocking re-post of the id stored by RegistGCM. StartGCM calls it from a background task,
	 * and it does nothing until RegistGCM has stored a non-empty id.
	 */
	public static void ReregistToANBServer()
	{
		if("".equals(m_regId))
		{
			AnimasActivity.DebugLog("--------------------------------------");
			AnimasActivity.DebugLog("ReregistToANBServer : RegID Is Null");
			AnimasActivity.DebugLog("--------------------------------------");
		}
		else
		{
			AnimasActivity.DebugLog("--------------------------------------");
			AnimasActivity.DebugLog("ReregistToANBServer : RegID : " + m_regId);
			AnimasActivity.DebugLog("--------------------------------------");
			
			GCMIntentService.RegistToANBServer(m_baseActivity, m_regId);
		}		
	}
	
	/**
	 * Reads the extras of an intent that launched or resumed the activity. A "uri" value is
	 * percent-decoded and opened with ACTION_VIEW from the UI thread. "arg" is decoded into
	 * m_pushArg, and "id" is kept in m_pushID. Without extras, the only effect is that m_pushArg
	 * becomes null.
	 */
	public static void CheckGCMIntent(Intent in_Intent)
	{
		m_pushArg = null;		
	    Bundle extras = in_Intent.getExtras();
	    if ( extras != null)
	    {
	    	// Open Uri
	    	String uri = extras.getString("uri");
	    	if(uri != null)
	    	{
	            AnimasActivity.DebugLog("------------------------------------------");
	            AnimasActivity.DebugLog("Open uri - " + Uri.decode(uri));
	            AnimasActivity.DebugLog("------------------------------------------");
	            
	            try
		        {
		            // Open Default Browser
		            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(uri)));
		            
		            m_baseActivity.runOnUiThread(new Runnable() {
						public void run() {
						    m_baseActivity.startActivity( browserIntent );
						}
			        });
	            }
	            catch(Exception ex)
	            {
	                AnimasActivity.DebugLog("error uri - " + Uri.decode(uri));
	            }
	    	}
	    	
	    	String strArgument = extras.getString("arg");
	    	if(strArgument != null)
	    	{
	    		m_pushArg = Uri.decode(strArgument);
	    	}
	    	
	    	String strID = extras.getString("id");
	    	if(strID != null)
	    	{
	    		m_pushID = strID;
	    	}
	    }	    
	}
	
	/**
	 * Copies the app name, user id and device id into GCMIntentService before any server call
	 * reads them. It then re-posts the stored registration id from an AsyncTask started on the UI
	 * thread. When no base activity is set, the ids are still copied, but nothing is re-posted.
	 */
	public static void StartGCM(String in_strAppName, String in_strUserID, String in_strSenderID, String in_strDeviceID)
	{
		try
		{
	        AnimasActivity.DebugLog("----------------------------------------------");
	        AnimasActivity.DebugLog("StartGCM Start!!!!!!!!!~~~~~~~~~~~~~~~~~~");
	        AnimasActivity.DebugLog("----------------------------------------------");
	        
			m_bStartGCM = true;
	        
	        GCMIntentService.m_appName    = in_strAppName;
	        GCMIntentService.m_userID     = in_strUserID;
	        GCMIntentService.m_deviceID   = in_strDeviceID;
			
	        AnimasActivity.DebugLog("----------------------------------------------");
	        AnimasActivity.DebugLog("AppName : " + GCMIntentService.m_appName);
	        AnimasActivity.DebugLog("User ID : " + GCMIntentService.m_userID);
	        AnimasActivity.DebugLog("PushServer URI : " + m_pushServerURL);
	        AnimasActivity.DebugLog("Device ID : " + GCMIntentService.m_deviceID);
	        AnimasActivity.DebugLog("Sender ID : " + GCMIntentService.m_senderID);
	        AnimasActivity.DebugLog("----------------------------------------------");
	        	        	
	        if(m_baseActivity != null)
	        {
		        m_baseActivity.runOnUiThread(new Runnable() {
					public void run() {
						try
						{
							AsyncTask<Void, Void, Void> registTask = new AsyncTask<Void, Void, Void>() {
					        	
					        	@Override
					            protected Void doInBackground(Void... params) {
									AnimasActivity.DebugLog("StartGCM : Background doInBackground");
							        
									ReregistToANBServer();
									// Clears any argument read by an earlier CheckGCMIntent once
									// the re-post finishes.
									if(m_pushArg != null)
									{
										m_pushArg = null;
									}
					            	
					                return null;
					            }
			
					            @Override
					            protected void onPostExecute(Void result) {
								    AnimasActivity.DebugLog("--------------------------------------");
								    AnimasActivity.DebugLog("Background - On Post Execute : Reregist");
								    AnimasActivity.DebugLog("--------------------------------------");
					                // RegistGCM's task may still be running, and EndGCM must still cancel it.
					                if (m_registerTask == this) m_registerTask = null;
					            }
			
					        };
	
						    AnimasActivity.DebugLog("Background Execute : Reregist");
	
							registTask.execute(null, null, null);
						}
				        catch( Exception ex ) {AnimasActivity.DebugLog("StartGCM Run Exception : " + ex.toString());}
					}
		        });
	        }
	        else
	        {
	        	AnimasActivity.DebugLog("StartGCM BaseActivity Null Error");
	        }
		}
        catch( Exception ex ) {AnimasActivity.DebugLog("StartGCM Exception : " + ex.toString());}
	}
	
	/**
	 * Set only by RegistGCM's re-post path and cleared in that task's onPostExecute; EndGCM
	 * cancels it while it is still set.
	 */
	public static AsyncTask<Void, Void, Void> m_registerTask;
    /**
     * Only logs what it receives. RestoreGCM registers it for the package-name action, and EndGCM
     * unregisters it.
     */
    private static final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
			AnimasActivity.DebugLog("----------------------------------!!!!!!!!!!!!");
            AnimasActivity.DebugLog("BroadcastReceiver :: onReceive");
			AnimasActivity.DebugLog("----------------------------------!!!!!!!!!!!!");
        }
    };
	
	/**
	 * Tears down only after StartGCM has run. An IllegalArgumentException from unregisterReceiver,
	 * such as for a receiver that was never registered, is swallowed so GCMRegistrar.onDestroy
	 * still runs.
	 */
	public static void EndGCM()
	{
		AnimasActivity.DebugLog("--------------------------------------");
		AnimasActivity.DebugLog("EndGCM");
		AnimasActivity.DebugLog("--------------------------------------");
		
		if(m_bStartGCM)
		{
			if (m_registerTask != null) {
	            m_registerTask.cancel(true);
	        }
		        
	        try
	        {
		        m_baseActivity.unregisterReceiver(mHandleMessageReceiver);
	        }
	        catch(IllegalArgumentException e)
	        {
	        }
	 
	        try
	        {
	        	GCMRegistrar.onDestroy(m_baseActivity);
	        }
	        catch(IllegalArgumentException e)
	        {
	        }
		}
	}
	
	/**
	 * Only toggles the flag that onMessage checks; the GCM registration and the server record stay
	 * as they are.
	 */
	public static void SetEnableGCM(boolean in_bEnable)
	{
		m_bPush = in_bEnable;
	}
	
	public static boolean IsGCMEnabled()
	{
		return m_bPush;
	}
	
	/**
	 * Registers the logging receiver for intents whose action and category are both the package
	 * name returned by AnimasActivity.getAnimasPackageName. RegistGCM calls this before reading
	 * the registration id, and a base activity must already be set.
	 */
	public static void RestoreGCM()
	{
        AnimasActivity.DebugLog("--------------------------------------");
        AnimasActivity.DebugLog("RestoreGCM");
        AnimasActivity.DebugLog("--------------------------------------");        
        
        if(m_gcmIntentFilter == null)
        {
        	m_gcmIntentFilter = new IntentFilter(AnimasActivity.getAnimasPackageName());
        	m_gcmIntentFilter.addCategory(AnimasActivity.getAnimasPackageName());
        }
        
	    m_baseActivity.registerReceiver(mHandleMessageReceiver, m_gcmIntentFilter);
	}
}
