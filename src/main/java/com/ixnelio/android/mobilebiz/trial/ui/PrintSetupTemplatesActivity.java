/*
 * Manages print templates kept as folders under the app's templates directory, each holding a
 * template.xml. loadTemplates scans those folders into the templates list, which the adapter shows
 * below a header row, so a list position is one more than a templates index. Context actions store
 * the chosen index in selectedIndex and open a confirmation or input dialog whose listener later
 * works on that index through applySelectedTemplate, copyTemplate or deleteSelectedTemplate. File
 * work is bracketed by posting updateRunnable before and refreshRunnable after it on the shared
 * handler. The migrate and reload tasks run on new threads, and showMessage and postListUpdate
 * post their work to the handler's thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrintSetupTemplatesActivity extends BaseSimpleListActivity_ {

    /**
     * Dialog ids for showDialog; each dialog is built once by onCreateDialog and reused on later
     * calls.
     */
    private static final int DIALOG_PICK_TYPE = 1;
    private static final int DIALOG_GET_NAME = 2;
    private static final int DIALOG_CONFIRM_DELETE = 3;
    private static final int DIALOG_PROGRESS = 4;
    private static final int DIALOG_CONFIRM_MIGRATE = 5;
    private static final int DIALOG_CONFIRM_RELOAD = 6;

    /**
     * Index into templates (list position minus one), set before a dialog opens and read by the
     * dialog's action; it is saved in the instance state so a recreated dialog still acts on the
     * same row.
     */
    int selectedIndex;
    private int templateCount;
    ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
    View headerView;
    /**
     * Bound to the thread that creates the activity; onCreate replaces it with a new Handler on
     * the same thread.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable = new PrintSetupDismissRunnable(this);
    Runnable updateRunnable = new PrintSetupShowDialogRunnable(this);
    
    /**
     * With at least one template both the header and its button are hidden; with none only the
     * button is made visible and the header's own visibility is left as it is.
     */
    private static void updateHeaderVisibility(int count, View headerView) {
    	headerView.findViewById(R.id.text1);
        Button button = (Button) headerView.findViewById(R.id.button1);
        if (count > 0) {
            headerView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
    }

    final void applySelectedTemplate(String type) {
        // Reads the row chosen in the context menu, so selectedIndex must be set before this runs.
        TemplateInfo selected = templates.get(selectedIndex);
        ActivityHelper.applyTemplate(this, preferences, selected, type);
        ((PrintSetupTemplatesAdapter) getUnwrappedAdapter()).notifyDataSetInvalidated();
    }

    static void showHeaderButton(View headerView) {
        // Passing a count of zero forces the button visible.
        updateHeaderVisibility(0, headerView);
    }

    final void showReloadDialog() {
        showDialog(DIALOG_CONFIRM_RELOAD);
    }

    final void deleteSelectedTemplate() {
        // Posting only queues updateRunnable; when this runs on the handler's thread, both posted
        // runnables run after the method returns.
        postUpdate();
        TemplateInfo selected = templates.get(selectedIndex);
        String outputFile = selected.outputFile;
        // One preference key per document type that can name a preferred template.
        String[] keys = {"print_tpl_quote", "print_tpl_salesorder", "print_tpl_cashsale", "print_tpl_invoice",
                "print_tpl_custpayment"};
        // Forget the template wherever it is the preferred one
        for (int x = 0; x < keys.length; x++) {
            String key = keys[x];
            // Comparing against outputFile handles keys with no value, since a null preference
            // never equals a path; a key is removed only when it points at this template's output
            // file.
            if (outputFile.equals(preferences.getString(key, null))) {
                preferences.edit().remove(key).commit();
            }
        }
        // Deletes the whole folder holding template.xml, not just the file; the toast below
        // reports whether that succeeded.
        boolean deleted = AppUtils.deleteDirectory(new File(selected.templateFile).getParentFile());
        postRefresh();
        AppUtils.showToast(this,
                deleted ? getString(R.string.templates_delete_ok)
                : getString(R.string.templates_delete_fail));
        // A new adapter is set so the deleted row no longer appears.
        setListAdapter(new PrintSetupTemplatesAdapter(this, this));
    }

    final void postRefresh() {
        handler.post(refreshRunnable);
    }
    
    final void postUpdate() {
        handler.post(updateRunnable);
    }

    final int loadTemplates() {
        int index = 0;
        templates.clear();        
        
        File dir = AppUtils.getTemplatesDir(this);
        if (dir != null) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be read, which ends the loop with
            // no templates.
            for (int x = 0; files != null && x < files.length; x++) {
                File f = files[x];
                // Only subfolders holding a template.xml count: a directory with three subfolders,
                // two of them with template.xml, plus a loose file yields 2.
                if (f.isDirectory()) {
                    File tplFile = new File(f, "template.xml");
                    if (tplFile.exists()) {
                        TemplateInfo tpl = AppUtils.loadTemplate(tplFile);
                        templates.add(tpl);
                        index++;
                    }
                }
            }
        }
        // After templates.clear the return value equals the new size of templates.
        return index;
    }
        
    @Override
    protected final void onItemClick(ListView l, View v, int position, long id) {
        // Position minus one skips the header row, matching the templates index.
        TemplateInfo info = (TemplateInfo) templates.get(position - 1);
        AppUtils.viewTemplate(this, info.sourceFile);
    }

    protected final void showMessage(String message) {
        // Handler.post may be called from any thread, so background tasks can show a message
        // through this.
        handler.post(new PrintSetupNamedRunnable(this, message));
    }
    
    protected final void copyTemplate(String name) {
        postUpdate();

        TemplateInfo selected = templates.get(selectedIndex);
        File templateFile = new File(selected.templateFile);
        File sourceDir = templateFile.getParentFile();
        // The copy becomes a sibling folder of the source, named exactly as the user typed.
        File targetDir = new File(sourceDir.getParentFile(), name);
        
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        
        AppUtils.copyDirectory(sourceDir, targetDir);

        TemplateInfo newTemplate = AppUtils.loadTemplate(new File(targetDir, "template.xml"));
        
        // All paths point inside the new folder; a target folder named MyCopy gives
        // MyCopy/output.html, MyCopy/output-local.html and MyCopy/template.xml.
        newTemplate.outputFile = targetDir.getPath() + File.separator + "output.html";
        newTemplate.outputLocalFile = targetDir.getPath() + File.separator + "output-local.html";
        newTemplate.sourceFile = targetDir.getPath() + File.separator + "template.xml";                
        newTemplate.description = "Copied from " + selected.name;
        newTemplate.name = name;
        CompanySettings settings = dataStore.getCompanySettings();
        // Author and email come from preferences under the company's keys, with a single space
        // when unset.
        newTemplate.author = preferences.getString(settings.getUserNameKey(), " ");
        newTemplate.email = preferences.getString(settings.getEmailKey(), " ");
        // The date uses a three-letter month name in the default locale, a two-digit day and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        newTemplate.lastUpdated = sdf.format(new Date());
        // The metadata is written only after the folder copy, so the saved template.xml describes
        // the copy.
        ActivityHelper.saveTemplate(this, newTemplate, null);
        setListAdapter(new PrintSetupTemplatesAdapter(this, this));
        
        postRefresh();
    }

    protected final void startMigrateTask() {
        // Each call starts a new thread, so repeated requests can run at the same time.
        new Thread(new PrintSetupDefaultRunnable(this)).start();
    }
    
    protected final void startReloadTask() {
        new Thread(new PrintSetupMigrateRunnable(this)).start();
    }
    
    protected final void postListUpdate() {
        handler.post(new PrintSetupLoadRunnable(this));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info  = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TemplateInfo selected;
        boolean result;
        switch (item.getItemId()) {
        
        case R.id.menu_delete:
            // Delete, copy and make-as-default only record the index here; the work happens in the
            // dialog's listener.
            selectedIndex = info.position - 1;
            showDialog(DIALOG_CONFIRM_DELETE);
            result = true;
            break;
            
        case R.id.menu_view:
            // View acts at once, so it reads the row directly instead of storing selectedIndex.
            selected = templates.get(info.position - 1);
            AppUtils.viewTemplate(this, selected.sourceFile);
            result = true;
            break;
            
        case R.id.menu_copy:
            selectedIndex = info.position - 1;
            showDialog(DIALOG_GET_NAME);
            result = true;
            break;

        case R.id.menu_make_as_default:
            selectedIndex = info.position - 1;
            showDialog(DIALOG_PICK_TYPE);
            result = true;
            break;
        
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        // The theme is applied before super.onCreate so views inflated afterwards use it.
        super.onCreate(savedInstanceState);
        
        ActionBar supportActionBar = getSupportActionBar();
	    supportActionBar.setDisplayShowHomeEnabled(false);
	    supportActionBar.setDisplayHomeAsUpEnabled(true);

        setTitle("Print Templates");
                
        if (savedInstanceState != null) {
            // Restored before any dialog is recreated, so a pending confirmation still refers to
            // the same template.
            selectedIndex = savedInstanceState.getInt("selectedTemplateIndex");
        }
        
        setContentView(R.layout.activity_printsetup);
        handler = new Handler();
        templateCount = loadTemplates();
        // Defaults are installed only when no template folder was found and external storage is
        // writable.
        if (templateCount == 0 && AppUtils.isSdCardWritable()) {
        	ActivityHelper.installDefaultTemplates(this, false);
        }
        headerView = addHeaderRow();
        // Visibility is based on the count taken before any install above.
        updateHeaderVisibility(templateCount, headerView);
        registerForContextMenu(getListView());
        // The adapter is given this activity, from which it reads the templates loaded above.
        setListAdapter(new PrintSetupTemplatesAdapter(this, this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Actions");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Position 0 is the header row, which gets no template actions.
        if (info.position > 0) {
            getMenuInflater().inflate(R.menu.ctx_list_templates, menu);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONFIRM_DELETE:
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.templates_dialog_confirm_delete)
                    .setMessage(R.string.templates_dialog_confirm_delete_message)
                    .setPositiveButton(R.string.ok, new PrintSetupConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new PrintSetupCancelListener2(this))
                    .create();
                break;

            case DIALOG_GET_NAME:                            
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is handed to the save listener so it can read the typed name
                // when OK is pressed.
                final View nameView = factory.inflate(R.layout.dialog_simple_textform, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.templates_dialog_copy_getname)
                    .setView(nameView)
                    .setPositiveButton(R.string.ok, new PrintSetupNameSaveListener(this, nameView))
                    .setNegativeButton(R.string.cancel, new PrintSetupCloseListener(this))
                    .create();
                break;

            case DIALOG_PICK_TYPE:
                final String[] options = getResources().getStringArray(R.array.print_applyto_types);
                dialog = new AlertDialog.Builder(this)
                    .setItems(options, new PrintSetupPickListener(this, options))
                    .setTitle(R.string.templates_dialog_choose_applyto)
                    .create();
                break;

            case DIALOG_PROGRESS:
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage("Please wait ...");
                pdialog.setIndeterminate(true);
                // Cancelable, so the user can dismiss the wait indicator before the work ends.
                pdialog.setCancelable(true);
                break;

            case DIALOG_CONFIRM_MIGRATE:
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Migrate templates")
                    .setMessage("This will update all preferred templates with new ones that support the new PDF engine.")
                    .setPositiveButton("Continue", new PrintSetupResetListener(this))
                    .setNegativeButton(R.string.cancel, new PrintSetupCancelListener(this))
                    .create();
                break;

            case DIALOG_CONFIRM_RELOAD:
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Reload default templates")
                    .setMessage("This will re-install and overwrite the MobileBiz Sales and Payment Templates." +
                    	" If you are currently using these default templates, you may want to copy them first before proceeding.")
                    .setPositiveButton("Continue", new PrintSetupSaveListener(this))
                    .setNegativeButton(R.string.cancel, new PrintSetupNoopListener(this))
                    .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override    
    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.option_list_templates, menu);
        return true;
    }
    
    public void onHeaderButtonClick(View v) {
        // The clicked view is passed into the runnable, which runs later on the handler's thread.
        handler.post(new PrintSetupAccessRunnable(this, v));
    }

    public void onListClick(View v) {
    	AppUtils.showLists(this);
    	// Finishing removes this screen from the back stack after the lists screen opens.
    	finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
    	switch (item.getItemId()) {
    	
    		case android.R.id.home:
    			finish();
    			result = true;
    			break;
    		
	        case R.id.menu_tagreference:
	            AppUtils.showHelp(this, "printtemplates");
	            result = true;
	            break;
	        
	        case R.id.menu_reload:
	            showDialog(DIALOG_CONFIRM_RELOAD);        
	            result = true;
	            break;
	            
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a dialog shown before recreation still acts on the row the user picked.
        outState.putInt("selectedTemplateIndex", selectedIndex);
    }

}
