/*
 * Shows the file attachments of one record, given by the "ref" and "reftype" extras, and lets the
 * user add, open, reorder or discard them. Each change goes through the session or AppUtils, and
 * the list is then rebuilt by setting a fresh AttachmentAdapter. A file picked in another activity
 * comes back through onActivityResult, and the reload in onResume then makes the new attachment
 * appear in the list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;

public class SalesAttachmentsActivity extends BaseSimpleListActivity
{
	/**
	 * Together with refId, this names the record whose attachments are listed; both are passed to
	 * every add or move call.
	 */
	String refType;
	long refId;

	public SalesAttachmentsActivity()
	{
		refId = 0L;
	}

	final void reloadAttachments()
	{
		// Replaces the adapter instead of refreshing it, so every reload queries the attachments
		// again.
		setListAdapter(new AttachmentAdapter(this, this));
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent)
	{
		switch(i)
		{
		case 1: // '\001'
			// A result without a "file_path" extra, such as a cancelled pick, adds nothing.
			if(intent != null && intent.hasExtra("file_path"))
			{
				String s = (new File(intent.getStringExtra("file_path"))).getPath();
				AppUtils.addAttachment(this, refId, refType, s);
			}
			break;

		}
		super.onActivityResult(i, j, intent);
	}

	public void onAddClick(View view)
	{
		AppUtils.pickFile(this, null);
	}

	public void onAddDefaultClick(View view)
	{
		showDialog(2);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem)
	{
		// The list row id is used as the attachment id for every action below.
		long l = ((android.widget.AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo()).id;
		switch(menuitem.getItemId())
		{
		// The "Edit" item opens the attachment form; a plain row click opens the file.
		case 1:
			AppUtils.editAttachment(this, l);
			break;
		case 2:
		{
			ReportDatabase2 db = session;
			// true moves the attachment up and false (item 3) moves it down, within the
			// attachments of this refId and refType.
			db.moveAttachment(l, refId, refType, true);
			reloadAttachments();
			break;
		}
		case 3:
		{
			ReportDatabase2 db = session;
			db.moveAttachment(l, refId, refType, false);
			reloadAttachments();
			break;
		}
		case 4:
			session.deleteAttachment(l);
			reloadAttachments();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Bundle bundle1 = getIntent().getExtras();
		if(bundle1 != null)
		{
			// refId stays 0 when the "ref" extra is missing.
			if(getIntent().hasExtra("ref"))
			{
				refId = bundle1.getLong("ref");
			}
			refType = bundle1.getString("reftype");
		}
		setTitle("File attachments");
		setContentView(R.layout.activity_attachments_sales);
		addHeaderRow(R.layout.row_header_attachments);
		ListView listview = getListView();
		listview.setAdapter(new AttachmentAdapter(this, this));
		// The context menu ids 1 to 4 built in onCreateContextMenu are the cases handled in
		// onContextItemSelected.
		registerForContextMenu(listview);
		reloadAttachments();
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		contextmenu.setHeaderTitle("Actions");
		contextmenu.add(0, 1, 1, "Edit");
		contextmenu.add(0, 2, 2, "Move up");
		contextmenu.add(0, 3, 3, "Move down");
		contextmenu.add(0, 4, 4, "Discard");
	}

	@Override
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog;
		switch(i)
		{
		case 1: // '\001'
        case 3:
		default:
			dialog = super.onCreateDialog(i);
			break;

		case 2: // '\002'
			// Only dialog 2 is built here, and the yes and no listeners handle the answer. Ids 1
			// and 3 fall through to the default handling.
			dialog = (new android.app.AlertDialog.Builder(this)).setMessage("Add default files?").setPositiveButton(R.string.yes, new AttachmentConfirmListener(this)).setNegativeButton(R.string.no, new AttachmentCancelListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l)
	{
		AppUtils.openAttachment(this, l);
	}

	public void onRemovePositionClick(View view)
	{
		showDialog(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		reloadAttachments();
	}
}
