package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Runs one import per message on the service's thread, from the extras ImportCsvActivity sends:
 * importtype (0 items, 1 customers and vendors), datahandling (0 add or update, 1 add, 2 update),
 * csvfile, mapping and mappingid (field name to column), rows (1 for the first record only).
 */
final class ImportHandler extends Handler {
	final ImportService service;

	ImportHandler(ImportService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		Bundle extras = (Bundle) msg.obj;
		if (extras != null) {
			int type = extras.getInt("importtype");
			String file = extras.getString("csvfile");
			HashMap<String, Integer> mapping = (HashMap<String, Integer>) extras.getSerializable("mapping");
			HashMap<String, Integer> keys = (HashMap<String, Integer>) extras.getSerializable("mappingid");
			if (mapping == null) {
				mapping = new HashMap<String, Integer>();
			}
			if (keys == null) {
				keys = new HashMap<String, Integer>();
			}
			String what = type == 0 ? "items" : "customers and vendors";
			ImportService.showImportNotification(service, "Importing " + what + " from " + extras.getString("csvfilename") + ".");
			HashMap<String, Integer> stats = type == 0
					? service.importItems(file, mapping, keys, extras.getInt("datahandling"), extras.getInt("rows"))
					: service.importEntities(file, mapping, keys, extras.getInt("datahandling"), extras.getInt("rows"));
			ImportService.showImportNotification(service, "Imported " + what + ": " + stats.get("added") + " added, "
					+ stats.get("updated") + " updated.");
		}
		service.stopSelf(msg.arg1);
	}
}
