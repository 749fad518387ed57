/*
 * Builds an item profitability report from two database cursors, both queried with the current
 * sales filter and company id: one from getItemProfitability and one from
 * getItemProfitabilityLines. buildReport turns them into an HTML string through HtmlReportBuilder,
 * and exportToCsv writes them to a file through CsvExporter. Both methods declare a fixed column
 * list, then append the company's custom item, transaction, line, project and customer fields,
 * each group under its own key prefix. getSortFields builds the comma list of custom columns
 * offered for sorting. The remaining overrides supply resources, dialogs and lifecycle wiring to
 * ReportBaseGridActivity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Item profitability report that lists the sale lines of each item from the item cursor, with the
 * totals from the detail cursor, shown as an HTML grid or exported to CSV.
 */
public class ReportItemProfitabilityDetails extends ReportBaseGridActivity {
	/**
	 * Only delegates to the base class; declaring it final here stops any subclass from changing
	 * how titles are set.
	 */
	@Override
	public final void setColumnTitles(final String tableName,
			final Map<Integer, String> columnTitles) {
		super.setColumnTitles(tableName, columnTitles);
	}

	/**
	 * Returns true unless an IOException is thrown while the CSV is built or written; in that case
	 * it logs the failure and returns false. Both cursors are queried fresh on every call with the
	 * current filter, and both are closed after the writer has been closed.
	 */
	@Override
	protected final boolean exportToCsv(final String fileName,
			final String title) {
		// The base class holds the filter as a general type, and this report needs
		// SalesSearchFilter; any other filter type makes this cast throw ClassCastException.
		final SalesSearchFilter filter = (SalesSearchFilter) searchFilter;
		Cursor cursor = db
				.getItemProfitability(filter, settings.getCompanyId());
		final Cursor detailCursor = db
				.getItemProfitabilityLines(filter, settings.getCompanyId());
		CsvExporter writer = null;
		boolean ret = true;
		try {
			// writer stays null if this constructor throws, which is why the finally block checks
			// for null before closing it.
			writer = new CsvExporter(this, settings, cursor,
					detailCursor, fileName, title);
			writer.setDetailCursor(detailCursor);
			// Each header column takes a key, a label and a type code that is passed through
			// unchanged. In this list, item_price, the line money columns and the three sale
			// totals use 7; the three sale, start and end date columns use 2; tnx_processed and
			// cust_taxable use 3; every other column uses 1.
			writer.addColumn("itemid", "Item ID", 1)
					.addColumn("item_name", "Item", 1)
					.addColumn("item_onhand", "Stock Qty", 1)
					.addColumn("item_availableqty", "Available Qty",
							1).addColumn("item_barcode", "Barcode", 1)
					.addColumn("item_category", "Category", 1)
					.addColumn("item_type", "Type", 1)
					.addColumn("item_taxable", "Taxable", 1)
					.addColumn("item_description", "Item Desc", 1)
					.addColumn("item_price", "Current Unit Price",
							7).addColumn("line_lineno", "Line No", 1)
					.addColumn("line_quantity", "Quantity", 7)
					.addColumn("line_rate", "Average Price", 7)
					.addColumn("line_taxamt", "Tax", 7)
					.addColumn("line_discount", "Discount", 7)
					.addColumn("line_amount", "Sold", 7)
					.addColumn("line_cost", "Cost", 7)
					.addColumn("line_profit", "Profit", 7)
					.addColumn("line_grossamt", "Amount", 7)
					.addColumn("line_memo", "Line Desc", 1)
					.addColumn("tnx_id", "Sale ID", 1)
					.addColumn("tnx_tranid", "Sale No", 1)
					.addColumn("tnx_date", "Sale Date", 2)
					.addColumn("tnx_duedate", "Sale Due Date", 2)
					.addColumn("tnx_status", "Status", 1)
					.addColumn("tnx_memo", "Sale Memo", 1)
					.addColumn("tnx_termdays", "Terms", 1)
					.addColumn("tnx_billaddress", "Bill To", 1)
					.addColumn("tnx_shipaddress", "Ship To", 1)
					.addColumn("tnx_processed", "Processed", 3)
					.addColumn("tnx_createdfrom", "Created From", 1)
					.addColumn("tnx_amount", "Total Amt", 7)
					.addColumn("tnx_taxamt", "Total Tax", 7)
					.addColumn("tnx_discount", "Total Discount", 7)
					.addColumn("cust_id", "Customer ID", 1)
					.addColumn("cust_name", "Customer", 1)
					.addColumn("cust_email", "Email", 1)
					.addColumn("cust_phone", "Phone", 1)
					.addColumn("cust_taxable", "Customer Taxable", 3)
					.addColumn("cust_billto", "Customer Address", 1)
					.addColumn("pr_id", "Project ID", 1)
					.addColumn("pr_name", "Project", 1)
					.addColumn("pr_desc", "Project Desc", 1)
					.addColumn("pr_billto", "Project Bill To", 1)
					.addColumn("pr_shipto", "Project Ship To", 1)
					.addColumn("pr_contact", "Contact", 1)
					.addColumn("pr_phone", "Contact Phone", 1)
					.addColumn("pr_id", "Contact Email", 1)
					.addColumn("pr_statusname", "Project Status", 1)
					.addColumn("pr_startdate", "Project Start", 2)
					.addColumn("pr_enddate", "Project End", 2);

			// The custom field lists are kept in locals because each one is read twice: once here
			// for the header columns and again below for the data columns.
			final ArrayList<ReportField> itemfields = db
					.getItemFields(settings.getCompanyId());
			// The "i." prefix keeps custom keys apart from the fixed keys and from other groups'
			// custom fields with the same name. A company with no custom item fields gets an empty
			// list, so nothing is added here.
			for (final ReportField field : itemfields) {
				// Custom fields supply their own label and type code, in the same argument
				// positions the fixed columns use.
				writer.addColumn("i." + field.getName(), field.getLabel(),
						field.getType());
			}

			final ArrayList<ReportField> txfields = db
					.getTransactionFields(settings.getCompanyId());
			for (final ReportField field : txfields) {
				writer.addColumn("t." + field.getName(), field.getLabel(),
						field.getType());
			}

			final ArrayList<ReportField> txlinefields = db
					.getTransactionLineFields(settings.getCompanyId());
			for (final ReportField field : txlinefields) {
				writer.addColumn("tl." + field.getName(), field.getLabel(), field.getType());
			}

			// Project custom keys use "pr." with a dot, so a custom field named name becomes
			// "pr.name" and never clashes with the fixed "pr_name" column.
			final ArrayList<ReportField> projectfields = db
					.getProjectFields(settings.getCompanyId());
			for (final ReportField field : projectfields) {
				writer.addColumn("pr." + field.getName(), field.getLabel(), field.getType());
			}

			final ArrayList<ReportField> customerfields = db
					.getCustomerFields(settings.getCompanyId());
			for (final ReportField field : customerfields) {
				writer.addColumn("c." + field.getName(), field.getLabel(), field.getType());
			}

			// Every header column, fixed and custom, has been added before writeHeader is called.
			writer.writeHeader();
			// writeRows returns the object that the data columns are chained onto.
			// addConstantColumn takes only a key. addDetailColumn pairs a key with a second key
			// and a type code. Most second keys end in _total, for example line_quantity with
			// line_quantity_total, but line_rate pairs with line_rate_ave.
			writer.writeRows()
					.addConstantColumn("itemid").addConstantColumn("item_name")
					.addDetailColumn("item_onhand", "item_onhand_total", 1)
					.addDetailColumn("item_availableqty",
							"item_availableqty_total", 1)
					.addConstantColumn("item_barcode")
					.addConstantColumn("item_category")
					.addConstantColumn("item_type")
					.addConstantColumn("item_taxable")
					.addConstantColumn("item_description")
					.addConstantColumn("item_price")
					.addConstantColumn("line_lineno")
					.addDetailColumn("line_quantity", "line_quantity_total", 7)
					.addDetailColumn("line_taxamt", "line_taxamt_total", 7)
					.addDetailColumn("line_amount", "line_amount_total", 7)
					.addDetailColumn("line_cost", "line_cost_total", 7)
					.addDetailColumn("line_profit", "line_profit_total", 7)
					.addDetailColumn("line_rate", "line_rate_ave", 7)
					.addDetailColumn("line_discount", "line_discount_total", 7)
					.addDetailColumn("line_grossamt", "line_grossamt_total", 7)
					.addConstantColumn("line_memo")
					.addConstantColumn("tnx_id").addConstantColumn("tnx_tranid")
					.addConstantColumn("tnx_date")
					.addConstantColumn("tnx_duedate")
					.addConstantColumn("tnx_status")
					.addConstantColumn("tnx_memo")
					.addConstantColumn("tnx_termdays")
					.addConstantColumn("tnx_billaddress")
					.addConstantColumn("tnx_shipaddress")
					.addConstantColumn("tnx_processed")
					.addConstantColumn("tnx_createdfrom")
					.addConstantColumn("tnx_amount")
					.addConstantColumn("tnx_taxamt")
					.addConstantColumn("tnx_discount")
					.addConstantColumn("cust_id").addConstantColumn("cust_name")
					.addConstantColumn("cust_email").addConstantColumn("cust_phone")
					.addConstantColumn("cust_taxable").addConstantColumn("cust_billto")
					.addConstantColumn("pr_id").addConstantColumn("pr_name").addConstantColumn("pr_desc")
					.addConstantColumn("pr_billto").addConstantColumn("pr_shipto")
					.addConstantColumn("pr_contact").addConstantColumn("pr_phone")
					.addConstantColumn("pr_id").addConstantColumn("pr_statusname")
					.addConstantColumn("pr_startdate").addConstantColumn("pr_enddate");

			// Custom data columns are added in the same group order as their header columns: i, t,
			// tl, pr, c.
			for (final ReportField field : itemfields) {
				writer.addConstantColumn("i." + field.getName());
			}

			for (final ReportField field : txfields) {
				writer.addConstantColumn("t." + field.getName());
			}

			for (final ReportField field : txlinefields) {
				writer.addConstantColumn("tl." + field.getName());
			}

			for (final ReportField field : projectfields) {
				writer.addConstantColumn("pr." + field.getName());
			}

			for (final ReportField field : customerfields) {
				writer.addConstantColumn("c." + field.getName());
			}

			// Runs only after every data column, fixed and custom, has been declared.
			writer.writeDetailRows();

		} catch (IOException e) {
			// A write failure does not escape this method. The caller learns of it only through
			// the false return value and the log entry.
			e.printStackTrace();
			Log.e("ReportItemProfitabilityDetails", "Failed to create the csv file. Reason: " + e.getMessage());
			ret = false;
		} finally {
			// The writer is closed whether or not writing succeeded. It is null only when the
			// CsvExporter constructor itself threw.
			if (writer != null) {
				writer.closeWriter();
			}
		}
		// The cursors are closed only after the writer that was given both of them has been
		// closed.
		cursor.close();
		detailCursor.close();
		return ret;
	}

	/**
	 * Runs the HTML builder through a fixed sequence: data columns, the header, row columns, body
	 * rows, then footer columns and the footer. It then closes both cursors and returns the string
	 * from toHtml.
	 */
	@Override
	protected final String buildReport(final String title) {
		// This uses the same cast and the same pair of queries as exportToCsv, so the HTML view
		// and the CSV export read the same rows for a given filter.
		final SalesSearchFilter filter = (SalesSearchFilter) searchFilter;
		Cursor cursor = db
				.getItemProfitability(filter, settings.getCompanyId());
		final Cursor detailCursor = db
				.getItemProfitabilityLines(filter, settings.getCompanyId());

		// The main cursor drives the item's sale line rows, and setRowCursor supplies their totals.
		// Link columns name the type and id columns used to build each link.
		final HtmlReportBuilder htmlBuilder = new HtmlReportBuilder(this, settings,
				cursor, displayOptions, title).setRowCursor(detailCursor)
				.addDataColumn("itemid", "Item ID", 1, 3)
				.addLinkColumn("item_name", "Item", 1, "itemtype", "itemid")
				.addDataColumn("item_onhand", "Stock Qty", 1, 5)
				.addDataColumn("item_availableqty", "Available Qty", 1, 5)
				.addDataColumn("item_barcode", "Barcode", 1)
				.addDataColumn("item_category", "Category", 1)
				.addDataColumn("item_type", "Type", 1)
				.addDataColumn("item_taxable", "Taxable", 1)
				.addDataColumn("item_description", "Item Desc", 1)
				.addDataColumn("item_price", "Current Unit Price", 7, 5)
				.addDataColumn("line_lineno", "Line No", 1)
				.addDataColumn("line_quantity", "Quantity", 7, 5)
				.addDataColumn("line_rate", "Average Price", 7, 5)
				.addDataColumn("line_taxamt", "Tax", 7, 5)
				.addDataColumn("line_discount", "Discount", 7, 5)
				.addDataColumn("line_amount", "Sold", 7, 5)
				.addDataColumn("line_cost", "Cost", 7, 5)
				.addDataColumn("line_profit", "Profit", 7, 5)
				.addDataColumn("line_grossamt", "Amount", 7, 5)
				.addDataColumn("line_memo", "Line Desc", 1)
				.addDataColumn("tnx_id", "Sale ID", 1)
				.addLinkColumn("tnx_tranid", "Sale No", 1,
						"tnx_type", "tnx_id")
				.addDataColumn("tnx_date", "Sale Date", 2)
				.addDataColumn("tnx_duedate", "Sale Due Date", 2)
				.addDataColumn("tnx_status", "Status", 1)
				.addDataColumn("tnx_memo", "Sale Memo", 1)
				.addDataColumn("tnx_termdays", "Terms", 1)
				.addDataColumn("tnx_billaddress", "Bill To", 1)
				.addDataColumn("tnx_shipaddress", "Ship To", 1)
				.addDataColumn("tnx_processed", "Processed", 3)
				.addDataColumn("tnx_createdfrom", "Created From", 1)
				.addDataColumn("tnx_amount", "Total Amt", 7, 5)
				.addDataColumn("tnx_taxamt", "Total Tax", 7, 5)
				.addDataColumn("tnx_discount", "Total Discount", 7, 5)
				.addDataColumn("cust_id", "Customer ID", 1)
				.addLinkColumn("cust_name", "Customer", 1,
						"customertype", "cust_id")
				.addDataColumn("cust_email", "Email", 1)
				.addDataColumn("cust_phone", "Phone", 1)
				.addDataColumn("cust_taxable", "Customer Taxable", 3)
				.addDataColumn("cust_billto", "Customer Address", 1)
				.addDataColumn("pr_id", "Project ID", 1)
				.addLinkColumn("pr_name", "Project", 1,
						"projecttype", "pr_id")
				.addDataColumn("pr_desc", "Project Desc", 1)
				.addDataColumn("pr_billto", "Project Bill To", 1)
				.addDataColumn("pr_shipto", "Project Ship To", 1)
				.addDataColumn("pr_contact", "Contact", 1)
				.addDataColumn("pr_phone", "Contact Phone", 1)
				.addDataColumn("pr_id", "Contact Email", 1)
				.addDataColumn("pr_statusname", "Project Status", 1)
				.addDataColumn("pr_startdate", "Project Start", 2)
				.addDataColumn("pr_enddate", "Project End", 2);

		// getType is unboxed with intValue because addDataColumn here takes an int; a null type
		// would throw NullPointerException. CsvExporter.addColumn is passed the Integer itself.
		final ArrayList<ReportField> itemfields = db
				.getItemFields(settings.getCompanyId());
		for (final ReportField field : itemfields) {
			htmlBuilder.addDataColumn("i." + field.getName(), field.getLabel(),
					field.getType().intValue());
		}

		final ArrayList<ReportField> txfields = db
				.getTransactionFields(settings.getCompanyId());
		for (final ReportField field : txfields) {
			htmlBuilder.addDataColumn("t." + field.getName(), field.getLabel(),
					field.getType().intValue());
		}

		final ArrayList<ReportField> txlinefields = db
				.getTransactionLineFields(settings.getCompanyId());
		for (final ReportField field : txlinefields) {
			htmlBuilder.addDataColumn("tl." + field.getName(), field.getLabel(), field.getType().intValue());
		}

		final ArrayList<ReportField> projectfields = db
				.getProjectFields(settings.getCompanyId());
		for (final ReportField field : projectfields) {
			htmlBuilder.addDataColumn("pr." + field.getName(), field.getLabel(), field.getType().intValue());
		}

		final ArrayList<ReportField> customerfields = db
				.getCustomerFields(settings.getCompanyId());
		for (final ReportField field : customerfields) {
			htmlBuilder.addDataColumn("c." + field.getName(), field.getLabel(), field.getType().intValue());
		}

		// appendHeader receives the filter's first sort field. The row columns then chain on its
		// return value. The four-argument form pairs a key with its total key and the same two
		// codes given to its data column, for example item_onhand with item_onhand_total, 1 and 5.
		htmlBuilder.appendHeader(searchFilter.getSort1())
				.addRowColumn("itemid")
				.addRowColumn("item_name")
				.addRowColumn("item_onhand", "item_onhand_total", 1, 5)
				.addRowColumn("item_availableqty", "item_availableqty_total", 1, 5)
				.addRowColumn("item_barcode")
				.addRowColumn("item_category")
				.addRowColumn("item_type")
				.addRowColumn("item_taxable")
				.addRowColumn("item_description")
				.addRowColumn("item_price")
				.addRowColumn("line_lineno")
				.addRowColumn("line_quantity", "line_quantity_total", 7, 5)
				.addRowColumn("line_taxamt", "line_taxamt_total", 7, 5)
				.addRowColumn("line_amount", "line_amount_total", 7, 5)
				.addRowColumn("line_cost", "line_cost_total", 7, 5)
				.addRowColumn("line_profit", "line_profit_total", 7, 5)
				.addRowColumn("line_rate", "line_rate_ave", 7, 5)
				.addRowColumn("line_discount", "line_discount_total", 7, 5)
				.addRowColumn("line_grossamt", "line_grossamt_total", 7, 5)
				.addRowColumn("line_memo")
				.addRowColumn("tnx_id")
				.addRowColumn("tnx_tranid")
				.addRowColumn("tnx_date")
				.addRowColumn("tnx_duedate")
				.addRowColumn("tnx_status")
				.addRowColumn("tnx_memo")
				.addRowColumn("tnx_termdays")
				.addRowColumn("tnx_billaddress")
				.addRowColumn("tnx_shipaddress")
				.addRowColumn("tnx_processed")
				.addRowColumn("tnx_createdfrom")
				.addRowColumn("tnx_amount")
				.addRowColumn("tnx_taxamt")
				.addRowColumn("tnx_discount")
				.addRowColumn("cust_id")
				.addRowColumn("cust_name")
				.addRowColumn("cust_email")
				.addRowColumn("cust_phone")
				.addRowColumn("cust_taxable")
				.addRowColumn("cust_billto")
				.addRowColumn("pr_id")
				.addRowColumn("pr_name")
				.addRowColumn("pr_desc")
				.addRowColumn("pr_billto")
				.addRowColumn("pr_shipto")
				.addRowColumn("pr_contact")
				.addRowColumn("pr_phone")
				.addRowColumn("pr_id")
				.addRowColumn("pr_statusname")
				.addRowColumn("pr_startdate")
				.addRowColumn("pr_enddate");


		// Custom row columns follow the same i, t, tl, pr, c group order used for their data
		// columns above.
		for (final ReportField field : itemfields) {
			htmlBuilder.addRowColumn("i." + field.getName());
		}

		for (final ReportField field : txfields) {
			htmlBuilder.addRowColumn("t." + field.getName());
		}

		for (final ReportField field : txlinefields) {
			htmlBuilder.addRowColumn("tl." + field.getName());
		}

		for (final ReportField field : projectfields) {
			htmlBuilder.addRowColumn("pr." + field.getName());
		}

		for (final ReportField field : customerfields) {
			htmlBuilder.addRowColumn("c." + field.getName());
		}

		// Body rows are appended only after every row column, custom ones included, has been
		// declared.
		htmlBuilder.appendBodyRows();

		// appendRows("sales") returns the builder that the footer columns chain onto. The footer
		// list has the same keys, total keys and codes as the row column list, in the same order.
		htmlBuilder.appendRows("sales").addFooterColumn("itemid")
				.addFooterColumn("item_name")
				.addFooterColumn("item_onhand", "item_onhand_total", 1, 5)
				.addFooterColumn("item_availableqty", "item_availableqty_total", 1, 5)
				.addFooterColumn("item_barcode")
				.addFooterColumn("item_category")
				.addFooterColumn("item_type")
				.addFooterColumn("item_taxable")
				.addFooterColumn("item_description")
				.addFooterColumn("item_price")
				.addFooterColumn("line_lineno")
				.addFooterColumn("line_quantity", "line_quantity_total", 7, 5)
				.addFooterColumn("line_taxamt", "line_taxamt_total", 7, 5)
				.addFooterColumn("line_amount", "line_amount_total", 7, 5)
				.addFooterColumn("line_cost", "line_cost_total", 7, 5)
				.addFooterColumn("line_profit", "line_profit_total", 7, 5)
				.addFooterColumn("line_rate", "line_rate_ave", 7, 5)
				.addFooterColumn("line_discount", "line_discount_total", 7, 5)
				.addFooterColumn("line_grossamt", "line_grossamt_total", 7, 5)
				.addFooterColumn("line_memo")
				.addFooterColumn("tnx_id")
				.addFooterColumn("tnx_tranid")
				.addFooterColumn("tnx_date")
				.addFooterColumn("tnx_duedate")
				.addFooterColumn("tnx_status")
				.addFooterColumn("tnx_memo")
				.addFooterColumn("tnx_termdays")
				.addFooterColumn("tnx_billaddress")
				.addFooterColumn("tnx_shipaddress")
				.addFooterColumn("tnx_processed")
				.addFooterColumn("tnx_createdfrom")
				.addFooterColumn("tnx_amount")
				.addFooterColumn("tnx_taxamt")
				.addFooterColumn("tnx_discount")
				.addFooterColumn("cust_id")
				.addFooterColumn("cust_name")
				.addFooterColumn("cust_email")
				.addFooterColumn("cust_phone")
				.addFooterColumn("cust_taxable")
				.addFooterColumn("cust_billto")
				.addFooterColumn("pr_id")
				.addFooterColumn("pr_name")
				.addFooterColumn("pr_desc")
				.addFooterColumn("pr_billto")
				.addFooterColumn("pr_shipto")
				.addFooterColumn("pr_contact")
				.addFooterColumn("pr_phone")
				.addFooterColumn("pr_id")
				.addFooterColumn("pr_statusname")
				.addFooterColumn("pr_startdate")
				.addFooterColumn("pr_enddate");

		// Custom footer columns repeat the same group order, so each custom field appears in the
		// data, row and footer lists.
		for (final ReportField field : itemfields) {
			htmlBuilder.addFooterColumn("i." + field.getName());
		}

		for (final ReportField field : txfields) {
			htmlBuilder.addFooterColumn("t." + field.getName());
		}

		for (final ReportField field : txlinefields) {
			htmlBuilder.addFooterColumn("tl." + field.getName());
		}

		for (final ReportField field : projectfields) {
			htmlBuilder.addFooterColumn("pr." + field.getName());
		}

		for (final ReportField field : customerfields) {
			htmlBuilder.addFooterColumn("c." + field.getName());
		}

		// The footer is appended last. After this only the cursors are closed and toHtml is
		// called, so every append step has run before the cursors close.
		htmlBuilder.appendFooter();

		cursor.close();
		detailCursor.close();
		return htmlBuilder.toHtml();
	}

	/**
	 * Joins five column lists into one string, adding a comma only when the text built so far is
	 * not empty. For example, item columns "a", transaction columns "" and line columns "b" give
	 * "a," then "a," then "a,,b" before normalizeList. If the item list is empty, no leading comma
	 * is added.
	 */
	@Override
	protected final String getSortFields() {
		// Only the item and transaction lists are passed an alias ("i" and "t"); the line, project
		// and customer lists take just the database and company id.
		String sortFields = AppUtils.getItemCustomColumns(db, settings.getCompanyId(), "i");
		sortFields = sortFields
				+ (AppUtils.isEmpty(sortFields) ? "" : ",")
				+ AppUtils.getCustomColumns(db, settings.getCompanyId(), "t");
		sortFields = sortFields
				+ (AppUtils.isEmpty(sortFields) ? "" : ",")
				+ AppUtils.getTransactionLineFieldList(db, settings.getCompanyId());
		sortFields = sortFields
				+ (AppUtils.isEmpty(sortFields) ? "" : ",")
				+ AppUtils.getProjectFieldList(db, settings.getCompanyId());
		sortFields = sortFields
				+ (AppUtils.isEmpty(sortFields) ? "" : ",")
				+ AppUtils.getCustomerFieldList(db, settings.getCompanyId());
		sortFields = AppUtils.normalizeList(sortFields);
		return sortFields;
	}

	/**
	 * The same array resource is returned here and from getSortArrayRes, so the field list and the
	 * sort list come from one resource.
	 */
	@Override
	protected final Integer getFieldsArrayRes() {
		return R.array.sort_rpt_itemssold_details_fields;
	}

	@Override
	protected final Integer getSortArrayRes() {
		return R.array.sort_rpt_itemssold_details_fields;
	}

	/**
	 * No width array is supplied for this report; the base class receives null.
	 */
	@Override
	protected final int[] getColumnWidths() {
		return null;
	}

	/**
	 * The switch has only a default branch, so every menu item goes to the base class, and its
	 * answer becomes the result.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * The base class handles the result first, then handleActivityResult receives the same three
	 * arguments.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds nothing beyond the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// The report row and any saved state are loaded before loadReport, so the report is built
		// with whatever state was restored.
		initReport(savedInstanceState);
		loadReport();
	}

	/**
	 * showDialog calls onCreateDialog the first time an id is shown, so dialog 2 from onMoreClick
	 * is built here by createDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		return createDialog(this, id);
	}

	/**
	 * Opens dialog 2, which onCreateDialog builds through createDialog.
	 */
	@Override
	public void onMoreClick(final View v) {
		showDialog(2);
	}

	/**
	 * The base class saves its state before saveState adds the report's own. onCreate hands that
	 * same bundle to initReport when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}
}
