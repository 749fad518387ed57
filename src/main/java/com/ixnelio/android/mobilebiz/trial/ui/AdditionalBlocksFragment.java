/*
 * Lets the user view and edit the columns of one additional block, stored as a titles string and a
 * values string. These strings come from the fragment arguments, or from repository settings when
 * both are blank. Each change goes through a BlockColumnAdapter, is copied back into the strings,
 * is rebuilt into rows by reloadBlocks and is written back by persistBlocks. The editor panel
 * follows the editing flag and the block being edited; both are kept in the host activity across
 * instance-state saves and read back in onAttach, and that activity must implement FormDataSource.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSupportFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Fragment for editing the columns of an additional block
 */
public final class AdditionalBlocksFragment extends BaseSupportFragment {
	private View view;
	private TextView positionLabel;
	private EditText titleEdit;
	private EditText valueEdit;
	private Spinner titleAlign;
	private Spinner valueAlign;
	private LinearLayout blockList;
	/**
	 * True while the editor panel is shown; refreshEditor reads it to show or hide the panel.
	 */
	boolean editing;
	/**
	 * The column in the editor: its fontSize field serves as the column index, and its bold field
	 * marks a column not yet in the list.
	 */
	AlignedTitleValue block;
	String valuesKey;
	String titlesKey;
	String blockType;
	/**
	 * Current column data; reloadBlocks builds the adapter from these strings, so they must be
	 * updated before each rebuild.
	 */
	String titles;
	String values;
	BlockColumnAdapter adapter;
	/**
	 * Copied from the activity's isReadOnly; when false, refreshEditor hides the title alignment
	 * spinner.
	 */
	boolean alignable;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		FormDataSource dataSource = (FormDataSource) activity;
		// A missing isEditing value means not editing; both values are the ones stored by
		// onSaveInstanceState.
		editing = (dataSource.getValue("isEditing") != null) ? ((Boolean) dataSource.getValue("isEditing")).booleanValue() : false;
		block = (AlignedTitleValue) dataSource.getValue("block");
		alignable = dataSource.isReadOnly();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance and its fields across activity recreation.
		setRetainInstance(true);
	}

	// spinner positions of the alignment choices
	static int ALIGN_NONE = 0;
	static int ALIGN_CENTER = 1;
	static int ALIGN_RIGHT = 2;
	public static String[] alignLabels;

	// Factory method
	public static AdditionalBlocksFragment newInstance(String blockType, String titlesKey, String valuesKey, String titles, String values) {
		AdditionalBlocksFragment f = new AdditionalBlocksFragment();
		Bundle args = new Bundle();
		args.putString("block_type", blockType);
		args.putString("block_titles_key", titlesKey);
		args.putString("block_values_key", valuesKey);
		args.putString("block_titles", titles);
		args.putString("block_values", values);
		f.setArguments(args);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the static alignLabels, shared by all instances, using the dataStore and
		// repository inherited from the base fragment.
		alignLabels = AppUtils.loadStrings(dataStore, repository.getId(), 6);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FormDataSource dataSource = (FormDataSource) getActivity();
		String title = dataSource.getScreenTitle();
		getActivity().setTitle(title);
		Bundle args = getArguments();
		if (args != null) {
			titlesKey = args.getString("block_titles_key");
			valuesKey = args.getString("block_values_key");
			blockType = args.getString("block_type");
			titles = args.getString("block_titles");
			values = args.getString("block_values");
			// Falls back to stored settings only when both strings lack text; the key is the given
			// key, an underscore and the block type, so titles key cols and type 2 read cols_2.
			if (!AppUtils.hasText(titles) && !AppUtils.hasText(values)) {
				titles = repository.getSetting(titlesKey + "_" + blockType);
				values = repository.getSetting(valuesKey + "_" + blockType);
			}
		}
		// Inflated with no parent and kept in a field, because refreshEditor and reloadBlocks look
		// views up through it.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_additional_blocks, null);
		blockList = (LinearLayout) view.findViewById(R.id.blocks_list);
		// Must run after blockList is found and the strings are set, since rows are built from
		// both.
		reloadBlocks();

		Button btn = (Button) view.findViewById(R.id.btn_add);
		// Each listener is given this fragment; the add listener calls onAddClick.
		btn.setOnClickListener(new BlocksAddClickListener(this));

		Button btnDefaults = (Button) view.findViewById(R.id.btn_defaults);
		btnDefaults.setOnClickListener(new DialogOpenClickListener(this));

		Button btnDone = (Button) view.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new DoneClickListener(this));
		
		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new SelectedItemClickListener(this));
		
		Button btnRemove = (Button) view.findViewById(R.id.btn_remove);
		btnRemove.setOnClickListener(new ResetClickListener(this));
		
		Button btnTags = (Button) view.findViewById(R.id.btn_tags);
		btnTags.setOnClickListener(new TagsClickListener(this));
		
		Button btnMoveUp = (Button) view.findViewById(R.id.btn_moveup);
		btnMoveUp.setOnClickListener(new SecondaryClickListener(this));
		
		Button btnMoveDown = (Button) view.findViewById(R.id.btn_movedown);
		btnMoveDown.setOnClickListener(new PrimaryClickListener(this));
		
		titleAlign = (Spinner) view.findViewById(R.id.block_title_align);
		valueAlign = (Spinner) view.findViewById(R.id.block_value_align);
		// Runs after the spinners are found; when editing, it replaces them with the editor's own
		// spinners.
		refreshEditor();
		return view;
	}

	/**
	 * Shows a list dialog identified by tag and routes the picked item to an ItemDataCallback
	 * bound to this fragment; onTagsClick passes 1 and showSecondaryPicker passes 2.
	 */
	void showAlignPicker(int tag) {
		ListDialogFragment f = ListDialogFragment.newInstance(tag);
		ItemDataCallback cb = new ItemDataCallback(this);
		f.setListener(cb);
		f.show(getFragmentManager(), "dialog");
	}

	final void refreshEditor() {
		// Does nothing before onCreateView has inflated the view. When editing, block must be set
		// because its fields fill the editor; fontSize 0 shows as Column 1.
		if (view != null) {
			view.findViewById(R.id.block_editor).setVisibility(editing ? View.VISIBLE : View.GONE);
			AppUtils.toggleView(getActivity(), R.id.block_editor, editing);
			if (editing) {
				positionLabel = (TextView) view.findViewById(R.id.block_edit_position);
				titleEdit = (EditText) view.findViewById(R.id.block_edit_title);
				valueEdit = (EditText) view.findViewById(R.id.block_edit_value);
				positionLabel.setText("Column " + (block.fontSize + 1));
				titleEdit.setText(block.title);
				valueEdit.setText(block.value);
				titleAlign = (Spinner) view.findViewById(R.id.block_edit_title_align);
				valueAlign = (Spinner) view.findViewById(R.id.block_edit_value_align);
				selectAlignment(titleAlign, block.titleAlign);
				selectAlignment(valueAlign, block.valueAlign);
				titleAlign.setVisibility(alignable ? View.VISIBLE : View.GONE);
				// A new column, marked by bold, cannot be removed or moved yet, so these buttons
				// are hidden.
				view.findViewById(R.id.btn_remove).setVisibility(block.bold ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.btn_moveup).setVisibility(block.bold ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.btn_movedown).setVisibility(block.bold ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Discards the adapter, builds a new one from titles and values, then replaces every row; rows
	 * are made without a recycled view, and each click listener carries its row index.
	 */
	final void reloadBlocks() {
		adapter = null;
		adapter = new BlockColumnAdapter(this, getActivity(), titles, values);
		blockList.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View rowView = adapter.getView(i, null, null);
			rowView.setOnClickListener(new ItemSelectClickListener(this, i));
			blockList.addView(rowView);
		}
	}

	public final void onAddClick(View view) {
		// The count is the next free index, so with three columns the new one gets index 3 and
		// shows as Column 4.
		int pos = adapter.getCount();
		block = new AlignedTitleValue("", "", pos, true, alignable);
		// bold marks the column as new, so saveBlock adds it instead of passing it to setItem.
		block.bold = true;
		editing = true;
		refreshEditor();
	}

	/**
	 * Moves the edited column one place through the adapter, then rebuilds the rows and the
	 * editor.
	 */
	protected final void moveBlockUp() {
		adapter.moveItem(true, block);
		reloadBlocks();
		refreshEditor();
	}

	/**
	 * Same steps as moveBlockUp, in the other direction.
	 */
	protected final void moveBlockDown() {
		adapter.moveItem(false, block);
		reloadBlocks();
		refreshEditor();
	}

	final void hideEditor() {
		editing = false;
		refreshEditor();
	}

	/**
	 * Sets the flag only; the editor appears on the next refreshEditor call.
	 */
	void startEditing() {
		editing = true;
	}

	// replaces the columns with the activity's defaults and clears the stored ones
	void restoreDefaults() {
		// Index 0 of the defaults holds the titles and index 1 the values.
		String[] defaults = ((FormDataSource) getActivity()).getAvailableNames();
		titles = defaults[0];
		values = defaults[1];
		reloadBlocks();
		hideEditor();
		// The stored settings are blanked and the repository reloaded so later reads see the
		// change.
		dataStore.putSetting(repository.getId(), titlesKey + "_" + blockType, "");
		dataStore.putSetting(repository.getId(), valuesKey + "_" + blockType, "");
		repository = dataStore.loadRepository(repository.getId());
		AppUtils.showToast(getActivity(), "Used the default values");
	}

	void showSecondaryPicker() {
		showAlignPicker(2);
	}

	protected final void onDoneClick(View view) {
		getActivity().finish();
	}

	public final void removeBlock(AlignedTitleValue block) {
		// fontSize is the column's index in the adapter.
		adapter.removeItem(block.fontSize);
		// Copied back before reloadBlocks, which rebuilds the adapter from these strings; without
		// this the removed column would come back.
		titles = adapter.getTitleString();
		values = adapter.getValueString();
		reloadBlocks();
		hideEditor();
		persistBlocks();
		AppUtils.showToast(getActivity(), "Column was removed");
	}

	public final void saveBlock(AlignedTitleValue block) {
		// Reads the editor fields and the spinners that refreshEditor bound to the editor.
		block.title = AppUtils.getText(titleEdit);
		block.value = AppUtils.getText(valueEdit);
		block.titleAlign = alignmentOf(titleAlign);
		block.valueAlign = alignmentOf(valueAlign);
		// A new column is added to the adapter; an existing one is passed to setItem.
		if (block.bold) {
			adapter.addItem(block);
			titles = adapter.getTitleString();
			values = adapter.getValueString();
			reloadBlocks();
			hideEditor();
		} else {
			adapter.setItem(block);
			titles = adapter.getTitleString();
			values = adapter.getValueString();
			reloadBlocks();
			hideEditor();
		}
		persistBlocks();
		AppUtils.showToast(getActivity(), "Column was saved");
	}

	private void persistBlocks() {
		// Writes under the same keys onCreateView falls back to, then reloads the repository so
		// its settings match.
		dataStore.putSetting(repository.getId(), titlesKey + "_" + blockType, titles);
		dataStore.putSetting(repository.getId(), valuesKey + "_" + blockType, values);
		repository = dataStore.loadRepository(repository.getId());
	}

	public final void onTagsClick(View v) {
		showAlignPicker(1);
	}

	/**
	 * Maps spinner position to stored alignment: position 0 gives 1, 1 gives 2, 2 gives 3, and
	 * anything else gives 0.
	 */
	private static int alignmentOf(Spinner spinner) {
		int position = spinner.getSelectedItemPosition();
		return (position == ALIGN_NONE) ? 1 : (position == ALIGN_CENTER) ? 2
			: (position == ALIGN_RIGHT) ? 3 : 0;
	}

	/**
	 * Inverse of alignmentOf for values 1 to 3, so 3 selects position 2; any other value leaves
	 * the spinner unchanged.
	 */
	private static void selectAlignment(Spinner spinner, int align) {
		if (1 == align) spinner.setSelection(ALIGN_NONE);
		if (2 == align) spinner.setSelection(ALIGN_CENTER);
		if (3 == align) spinner.setSelection(ALIGN_RIGHT);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Stores the editing state in the activity, where onAttach reads it back.
		super.onSaveInstanceState(outState);
		((FormDataSource) getActivity()).putValue("isEditing", editing);
		((FormDataSource) getActivity()).putValue("block", block);
	}
}
