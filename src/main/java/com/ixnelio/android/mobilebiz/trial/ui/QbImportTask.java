/*
 * Imports parsed records into the company database on a background thread, showing progress and
 * reporting the outcome. runImport can clear earlier imported data first, then loads the parser,
 * prepares the import and walks the terms, taxes, entities, payment methods, accounts, employees
 * and items lists in that order. Each record is matched by its external id, then updated if it is
 * found or inserted if not. A record that throws is logged and skipped, while processedCount still
 * advances. Cancellation is checked before each record, and onPostExecute reads the failed flag on
 * the UI thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class QbImportTask extends AsyncTask 
{
	final MBQBI activity;
	/**
	 * Counts every record visited across all lists, failed ones included; this running total is
	 * the value sent to the progress dialog.
	 */
	int processedCount = 0;
	/**
	 * Per-list counters, each raised only when a record's save finishes without an exception;
	 * termsCount also needs a positive id from saveTerms.
	 */
	int entityCount = 0;
	int accountCount = 0;
	int taxCount = 0;
	int employeeCount = 0;
	int paymentCount = 0;
	int itemCount = 0;
	int termsCount = 0;
	/**
	 * When true, runImport calls clearImportedData for companyId before the parser is loaded.
	 */
	boolean clearFirst;
	long companyId;
	/**
	 * Set only when an exception escapes the per-record handlers, for example from prepareImport;
	 * onPostExecute then reports a failed import.
	 */
	boolean failed = false;
	
	QbImportTask(MBQBI activity, long companyId, boolean clearFirst)
	{
		this.activity = activity;
		this.companyId = companyId;
		this.clearFirst = clearFirst;
	}

	@Override
	protected final Object doInBackground(Object... params) {

		return runImport();
	}
	
	private Void runImport(){
		
		if (clearFirst)
		{
			activity.db.clearImportedData(companyId);
		}
		
		activity.parser.load();

		try
		{
			activity.db.prepareImport(activity.company.getId());
			
			long compId, extId;
			
			for (ContentValues cv2: activity.parser.terms)
			{
				// Checking before each record means a cancel stops the import within one record.
				// Once the task is cancelled, AsyncTask calls onCancelled instead of
				// onPostExecute.
				if (isCancelled()){
					return null;
				}
				try 
				{
					int days = cv2.getAsInteger("days");
					long termsId = activity.db.saveTerms(companyId, days);
					// A result of 0 or less is not counted as saved, but processedCount still
					// advances below.
					if (termsId > 0)
					{
						termsCount++;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			
			for (ContentValues cv2: activity.parser.taxes)
			{
				if (isCancelled()){
					return null;
				}
				try 
				{
					// A positive id means the tax already exists for source "qb", so that row id
					// is put into the values and the row is updated; otherwise a new row is
					// inserted. The later lists follow the same rule.
					extId = activity.db.findTaxId(activity.company.getId(), cv2.getAsString("tax_extid"), "qb");
					if (extId > 0)
					{
						cv2.put("_id", extId);
						activity.db.updateTax(cv2);
					}
					else
					{
						activity.db.insertTax(cv2, activity.company);
					}
					taxCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			for (ContentValues cv2: activity.parser.entities)
			{
				if (isCancelled()){
					return null;
				}
				try 
				{
					String terms = cv2.getAsString("terms");
					int termdays = activity.parser.getTermDays(terms);
					compId = activity.db.saveTerms(activity.company.getId(), termdays);
					cv2.put("terms", compId);
					cv2.put("termdays", termdays);
					cv2.remove("terms");
					String taxCodeName = cv2.getAsString("taxcodename");
					// Only a nonempty tax code name is looked up; the name key is removed in both
					// cases.
					if (AppUtils.isNotEmpty(taxCodeName))
					{
						long taxCode = activity.db.findTaxCodeId(activity.company.getId(), taxCodeName, "qb");
						cv2.put("taxcode", taxCode);
					}
					cv2.remove("taxcodename");
					extId = activity.db.findEntityId(activity.company.getId(), cv2.getAsString("entityexternalid"));
					if (extId > 0) 
					{
						cv2.put("_id", extId);
						activity.db.updateEntity(cv2);
					}
					else 
					{
						activity.db.insertEntity(cv2);
					}
					entityCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			for (ContentValues cv2: activity.parser.paymentMethods)
			{			
				if (isCancelled()){
					return null;
				}
				try 
				{
					extId = activity.db.findPaymentMethodId(activity.company.getId(), cv2.getAsString("pr_extid"), "qb");
					if (extId > 0) 
					{
						cv2.put("_id", extId);
						activity.db.updatePaymentMethod(extId, cv2);
					}
					else
					{
						// the company id is read here but not passed on
						activity.company.getId();
						activity.db.insertPaymentMethod(cv2);
					}
					paymentCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			for (ContentValues cv2: activity.parser.accounts){
				
				if (isCancelled()){
					return null;
				}
				try 
				{
					extId = activity.db.findAccountId(activity.company.getId(), cv2.getAsString("act_extid"), "qb");
					if (extId > 0) 
					{
						cv2.put("_id", extId);
						activity.db.updateAccount(extId, cv2);
					}
					else 
					{
						activity.db.insertAccount(cv2);
					}
					accountCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			for (ContentValues cv2: activity.parser.employees){
				
				if (isCancelled()){
					return null;
				}
				try 
				{
					extId = activity.db.findEmployeeId(cv2.getAsString("emp_extid"), "qb");
					if (extId > 0) 
					{
						cv2.put("_id", extId);
						activity.db.updateEmployee(extId, cv2);
					}
					else 
					{
						activity.db.insertEmployee(cv2);
					}
					employeeCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			for (ContentValues cv2: activity.parser.items){
				
				if (isCancelled()){
					return null;
				}
				try 
				{				
					String category = cv2.getAsString("category");
					// A nonempty category name is replaced by a category id, and the category is
					// created when findCategoryId returns 0.
					if (AppUtils.isNotEmpty(category))
					{
						long extCat = activity.db.findCategoryId(activity.company, category);
						if (extCat == 0)
						{
							extCat = activity.db.insertCategory(activity.company, 1, category);
						}
						cv2.put("category", extCat);
					}
					
					extId = activity.db.findItemId(activity.company.getId(), cv2.getAsString("item_externalid"), "qb");
					if (extId > 0) 
					{
						cv2.put("_id", extId);
						activity.db.updateItem(cv2);
					}
					else 
					{
						activity.db.insertItem(cv2);
					}
					itemCount++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				processedCount++;
				publishProgress(new Integer[]{processedCount});
			}
			
			return null;
		}
		catch (Exception e)
		{
			failed = true;
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	@Override 
	protected final void onPreExecute()
	{
		super.onPreExecute();
		// Dialog id 4 is shown before the background work. onProgressUpdate and onPostExecute use
		// activity.progressDialog, so it must be set by the time progress is published.
		activity.showDialog(4);
	}
	
	@Override
	protected final void onPostExecute(Object result) 
	{
		// Dismiss errors are ignored, so the toast, callbacks and finish still run.
		try 
		{
			activity.progressDialog.dismiss();
		}
		catch(Exception e){}
		
		String message;
		// Cancellation is checked before failed, so a cancelled run reports cancellation even if
		// an error also occurred.
		if (isCancelled())
		{
			message = "Import was cancelled";
		}
		else if (failed)
		{
			message = "Import failed";
		}
		else
		{
			message = "Finished the import";
		}
		AppUtils.showToast(activity, message);
		
		activity.onImportFinished();
			
		activity.invalidateOptionsMenu();
		
		// The activity is finished after every outcome: cancelled, failed or complete.
		activity.finish();
	}
	
	@Override
	protected final void onCancelled()
	{
		// Routing cancellation through onPostExecute gives a cancelled import the same cleanup,
		// and isCancelled() is true there, so the cancelled message is chosen.
		onPostExecute(null);
	}
	
	@Override
	protected final void onProgressUpdate(Object... message2) {
		// Each update carries a one-element array holding the running processedCount.
		Integer[] message = (Integer[])message2;
		activity.progressDialog.setProgress(message[0]);
	}
	
	
}
