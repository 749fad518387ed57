/*
 * Lets the user run a backup now, optionally for email, and set up the scheduled backup service.
 * startBackup saves the tag, checks the sdcard, shows progress dialog 1 and runs run() on a new
 * thread; run() creates the backup through the session and posts the file path to a
 * BackupDbHandler. The schedule is kept as one string under "backup_settings" in preferences:
 * loadSettings reads it into the checkboxes and intervals, and onStartClick writes it back before
 * starting BackupService. The intervals list is saved in the instance state so the chosen
 * frequency survives a restart of the activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.services.BackupBroadcastReceiver;
import com.ixnelio.android.mobilebiz.trial.services.BackupService;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BackupConfig;

import java.io.File;
import java.util.Date;

public class BackupDbActivity extends BaseActivity_	implements Runnable {

	/**
	 * Set on the UI thread before the worker thread starts, so the backup run always sees the
	 * value chosen by the button that started it.
	 */
	boolean sendByEmail;
	
	/**
	 * Text shown by dialog 3; run() clears it at the start of every backup.
	 */
	String resultMessage;
	
	CheckableItemList intervals = new CheckableItemList();
	
	/**
	 * Stays null until saved settings supply it, and is passed back unchanged by onStartClick, so
	 * saving the schedule does not lose the last run time.
	 */
	private Long lastRunTime;	
	
	private EditText tagField;
	
	private Handler handler = new BackupDbHandler(this);
	
	private TextWatcher tagWatcher = new BackupTagWatcher(this);
		
	private void startBackup(boolean isemail) {
		// The tag is stored before the sdcard check, so it is kept even when no backup starts.
		preferences.edit().putString("backup_tag", 
				AppUtils.getText(tagField)).commit();
		
		if (!AppUtils.isSdCardWritable()) {
			AppUtils.showToast(this, getString(R.string.msg_sdcard_not_writable));
		}
		else {
			showDialog(1);
			// Assigned before start(), which makes the write visible to the new thread.
			sendByEmail = isemail;
			new Thread(this).start();
		}		
	}
	
	final void loadSettings() {
		String backupstr = preferences.getString("backup_settings", null);
		
		// Without stored settings the checkboxes keep their layout defaults and lastRunTime stays
		// null.
		if (AppUtils.hasBackupSettings(backupstr)) {		
			BackupConfig config = AppUtils.loadBackupConfig(this);
			
			boolean enabled = config.isEnabled();
			((CheckBox)findViewById(R.id.backup_enabled)).setChecked(enabled);

			boolean notify = config.isNotify();
			((CheckBox)findViewById(R.id.backup_notify)).setChecked(notify);
			
			long interval = config.getInterval();
			// Interval keys are the numeric strings from the frequency array, so a stored interval
			// that matches no key leaves nothing checked and the default below takes over.
			if (AppUtils.isBlank(intervals.getCheckedLabels()))
				intervals.checkKeys(new String[] {String.valueOf(interval)});
			
			lastRunTime = config.getLastRunTime();
		}
		
		// default to a daily backup
		if (AppUtils.isBlank(intervals.getCheckedLabels()))
			intervals.checkKeys(new String[] {"86400000"});	
				
		((Button)findViewById(R.id.backup_schedulebtn)).setText(intervals.getCheckedLabels());
		
		if (lastRunTime != null) {
			((TextView)findViewById(R.id.backup_lastrun)).setText(new Date(lastRunTime.longValue()) + "");
		}
		else {
			((TextView)findViewById(R.id.backup_lastrun)).setText(getString(R.string.notset));
		}
		
		((EditText)findViewById(R.id.backup_tag)).setText(
				preferences.getString("backup_tag", ""));
		
		// The tag field's watcher is already attached when setText runs above, so it fires for the
		// loaded tag.
		updateDropboxButton();
	}
	   
	private void updateDropboxButton() {
       String dropboxName = 
    		   DropboxSettings.getStoredNameCompat(preferences);
       
       Button dropboxBtn = (Button)findViewById(R.id.backup_btn_dropbox);
       
       // The button stays enabled only while no Dropbox name is stored, so the offer in dialog 4
       // can only be opened before Dropbox is set up.
       if (dropboxName == null)
       {
    	   dropboxBtn.setEnabled(true);
    	   dropboxBtn.setText("Sdcard only");
       }
       else
       {
    	   dropboxBtn.setEnabled(false);
    	   dropboxBtn.setText("Sdcard & Dropbox");
       }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		switch (requestCode) {
		// Rereads the stored Dropbox name after a result for request 1, so the button reflects any
		// setup done there.
		case 1:
			
			updateDropboxButton();
			
			break;
		}
	}
	
	public void onBackupAndEmailClick(View view) {
		startBackup(true);		
	}

	public void onBackupNowClick(View view) {
		startBackup(false);
	}
	
	public void onBackupToDropboxClick(View view) {
		showDialog(4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it takes effect before any view is
		// inflated.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();		
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		
		setTitle(R.string.ui_title_backup_database);
		setContentView(R.layout.activity_backup_db);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
    
	    // each entry is "key|label"
	    String[] arr = getResources().getStringArray(R.array.backup_frequency);
		
	    for (int i=0; arr != null && i < arr.length; i++) {
        	// split takes a regex, so the pipe must be escaped. Every entry must contain a pipe,
        	// or parts[1] throws; "60000|Minute", for example, gives key "60000" and label
        	// "Minute".
        	String[] parts = arr[i].split("\\|");
		
        	final String key = parts[0];
        	
        	final String label = parts[1];
        	
			final CheckableItem item = new CheckableItem(key, label);
			intervals.add(item);
		}
	    
	    if (savedInstanceState != null) {
	    	// The saved list replaces the one just built, which restores the checked state after
	    	// rotation.
	    	intervals = (CheckableItemList)savedInstanceState.getSerializable("intervals");
	    }
	    
	    Intent intent = getIntent();
	    // Set when the activity is opened from the backup notification; the notification with the
	    // same id is then removed.
	    boolean unnotify = intent.getBooleanExtra("unnotify", false);
	    if (unnotify) {
	        NotificationManager nm = (NotificationManager)
	                getSystemService(Context.NOTIFICATION_SERVICE);
		    nm.cancel(R.string.serviceid_backup);
	    }
	    
		tagField = (EditText)findViewById(R.id.backup_tag);
			
		tagField.addTextChangedListener(tagWatcher);
		
	    loadSettings();   

	    createItemPicker(this, 43, 40);	    
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		
		case 1:	
			
			ProgressDialog p = new ProgressDialog(this);
			p.setMessage(getString(R.string.msg_backup_doing_backup));                
			p.setIndeterminate(true);
			// Cancelable only closes the dialog; the backup thread keeps running.
			p.setCancelable(true);
			
			dialog = p;
			break;
		case 2:
			
			dialog = new AlertDialog.Builder(this)
		       .setTitle(R.string.msg_backup_choose_frequency)
		       .setSingleChoiceItems(intervals.getLabels(), 
		    		   intervals.indexOfFirstChecked(),		    		   
		    		   new BackupScheduleListener(this))		       
		       .setNegativeButton(R.string.cancel, 
		    		   new BackupDismissListener2(this))
		       .create(); 	
		   
			break;
			
		case 3:
			
			dialog = new AlertDialog.Builder(this)
	       	.setMessage(resultMessage)
	       	.setPositiveButton(R.string.ok, 
	       			new BackupDismissListener(this))
	       	.create(); 			
			   
			break;
			
		case 4:
			
			String msg = "Backup is only saved to sdcard of this device only.\n\n" +
					"Remote backup using Dropbox is safer because backups can be restored even if this device is lost.";   
				
			ScrollView messageView = AppUtils.createMessageView(this, msg, 
					R.style.Text_Medium);
				
			 dialog = new AlertDialog.Builder(this)
					.setTitle("Enable remote backup too?")
					.setView(messageView)
					.setPositiveButton("Yes, also save to Dropbox",
							new BackupDbConfirmListener(this))
							
					.setNegativeButton(R.string.cancel,
							new BackupDbCancelListener(this))
					.create(); 
			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    android.support.v4.view.MenuItemCompat.setShowAsAction(
			    menu.add(0, 1, 0, "Cancel")
			    .setIcon(R.drawable.actbar_content_remove), 
			    MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		tagField.removeTextChangedListener(tagWatcher);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case 1:
			onCancelClick(null);
			return true;
		case android.R.id.home:
			onCancelClick(null);
			return true;
		}
		
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch (id) {
		case 3:
			// Dropping the managed dialog on each prepare makes the next showDialog(3) build it
			// again, so it shows the current resultMessage instead of the one it was first built
			// with.
			removeDialog(id);
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable("intervals", intervals);
	}
	
	public void onScheduleClick(View view) {
		showDialog(2);
	}
	
	public void onStartClick(View view) {
		CheckBox enabledBox = (CheckBox)findViewById(R.id.backup_enabled);
		CheckBox notifyBox = (CheckBox)findViewById(R.id.backup_notify);
		
		boolean enabled = enabledBox.isChecked();
		boolean notify = notifyBox.isChecked();
		// Must be a single key that parses as a long; loadSettings always checks at least the
		// daily default.
		String intervalKey = intervals.getCheckedKeys();
		
		String backupStr = ActivityHelper.buildBackupSettings(
				new Long(intervalKey).longValue(), 
				enabled, 
				notify,
				lastRunTime);
		
		preferences.edit().putString("backup_settings", backupStr).commit();
		
		Intent intent = new Intent(this, BackupService.class);    	    	 
	    // Started after the commit, so the service reads the new settings from preferences.
	    startService(intent);  
	    
		AppUtils.showToast(this, getString(R.string.msg_backup_setting_save));
	}

	public void onStopClick(View view) {
		Intent intent = new Intent(this, BackupService.class);    	    	 
	    stopService(intent);  		
	    // Stopping ends the schedule: the alarm the service set is cancelled and the saved settings
	    // are no longer enabled.
	    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0,
	    		new Intent(this, BackupBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE));
	    BackupConfig config = AppUtils.loadBackupConfig(this);
	    preferences.edit().putString("backup_settings", ActivityHelper.buildBackupSettings(
	    		config.getInterval(), false, config.isNotify(), config.getLastRunTime())).commit();
	    ((CheckBox)findViewById(R.id.backup_enabled)).setChecked(false);
	    
	    AppUtils.showToast(this, getString(R.string.msg_backup_service_stop));
	}

	@Override
	public void run() {
		
		// Runs on the worker thread started by startBackup, never on the UI thread.
		resultMessage = "";
		
		BackupStatus status = session.createBackup(this, sessionState); 
		
		File backupfile = status.getBackupFile();
		
		// When createBackup yields no file, no message is posted to the handler.
		if (backupfile != null) {			 
			Message m = new Message();
			
			Bundle b = new Bundle();
			String sdfile = backupfile != null ? backupfile.getPath() : null;
			b.putString("backupfile", sdfile);
			
			// The "dropbox" flag goes into the bundle only when the status is notified, so the
			// receiver must treat a missing key as unset.
			if (status.isNotified())
				b.putBoolean("dropbox", status.isSavedToDropbox());			
			
			m.setData(b);
			
			handler.sendMessage(m);
		}		
	}
}
