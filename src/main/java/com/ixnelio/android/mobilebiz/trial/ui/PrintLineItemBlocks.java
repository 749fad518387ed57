/*
 * Hosts an AdditionalBlocksFragment that shows the printed line-item columns of one document type,
 * serving as the fragment's read-only FormDataSource. onCreate reads the type from the intent and
 * looks up the saved tpl_col_headers_ and tpl_col_values_ settings for it. It falls back to the
 * resource defaults when either is empty and hands the keys and starting texts to the fragment.
 * The settings map holds values the fragment puts and is carried across recreation through the
 * instance state bundle.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragmentActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrintLineItemBlocks extends BaseFragmentActivity 
	implements FormDataSource {

	Map settings = new HashMap();
	private String type;
	
	@Override
    public final Object getValue(String aKey) {
        return settings.get(aKey);
    }
    @Override
    public final void putValue(String aKey, Object aValue) {
        settings.put(aKey, aValue);
    }
    
    @Override
    public final String[] getTagNames() {
        return AppUtils.getTagNames(session, 
        	sessionState.getCompanyId(), 
        	4);
    }
    
    @Override
    public final String getScreenTitle() {
        return "Sale columns > " + AppUtils.getTypeLabel(this, AppUtils.parseType(type));
    }
    
    @Override
    public final String[] getAvailableNames() {
        // The two default texts are read in the activity's current locale each time this is
        // called.
        return new String[] {
        	getString(R.string.data_printcol_default_headers),
        	getString(R.string.data_printcol_default_values)
        };
    }
    
    @Override
    public final boolean isReadOnly() {
        // Unlike the extra grid screen, the fragment gets a read-only source, so these columns are
        // displayed rather than edited.
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_blocks);
        if (savedInstanceState != null) {
            // A restored map replaces the empty one, so values put before recreation are kept.
            settings = (Map) savedInstanceState.getSerializable("settings");
        }
        setTitle(getScreenTitle());
        TextView info = (TextView) findViewById(R.id.blocks_instructions);
        info.setText(R.string.columns_instructions);
        getSupportFragmentManager().findFragmentById(R.id.blocks);
        
        this.type = null;          
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
          type = extras.getString("type");
        }
        
        String headers = sessionState.getSetting("tpl_col_headers_" + type);
        String values = sessionState.getSetting("tpl_col_values_" + type);
        
        // Each text falls back on its own: with saved headers but empty values, only the values
        // are replaced by the default.
        if (AppUtils.isEmpty(headers)) {
            headers = getString(R.string.data_printcol_default_headers);
        }
        if (AppUtils.isEmpty(values)) {
            values = getString(R.string.data_printcol_default_values);
        }
        
        AdditionalBlocksFragment fragAdditionalBlocks = AdditionalBlocksFragment.newInstance(
    		this.type, 
    		"tpl_col_headers", 
    		"tpl_col_values", 
    		headers, 
    		values
    	);
        
        // The fragment is replaced on every onCreate, so after recreation it is rebuilt from the
        // settings read above.
        FragmentTransaction xact = getSupportFragmentManager().beginTransaction();
        xact.replace(R.id.blocks, fragAdditionalBlocks);
        xact.commit();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map must be serializable; the HashMap created or restored here is.
        outState.putSerializable("settings", (Serializable) settings);
    }
    
}
