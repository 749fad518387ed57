/*
 * Hosts an AdditionalBlocksFragment that edits the extra grid blocks of a print template for one
 * document type, and serves as that fragment's FormDataSource. The document type comes from the
 * launching intent's "type" extra and is passed to the fragment together with the setting keys
 * tpl_blks_headers and tpl_blks_values, with no default texts. Values the fragment puts are kept
 * in the settings map, which is written to the instance state bundle and read back in onCreate so
 * they survive recreation.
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

public class PrintAdditionalBlocks extends BaseFragmentActivity 
	implements FormDataSource {

	/**
	 * Raw map keyed by setting names; it is replaced wholesale when onCreate restores a saved one.
	 */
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
	        6);
	}
	
	@Override
	public final String getScreenTitle() {
	    return "Extra grid > " + 
	    	AppUtils.getTypeLabel(this, AppUtils.parseType(type));
	}
	
	@Override
	public final String[] getAvailableNames() {
	    return new String[] {
	        "",
	        ""	        
	    };
	}
	
	@Override
	public final boolean isReadOnly() {
	    // Returning false lets the fragment edit the values, unlike the line-item screen.
	    return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_additional_blocks);
	    if (savedInstanceState != null) {
	        // The restored map replaces the empty HashMap built by the field initializer.
	        settings = (Map) savedInstanceState.getSerializable("settings");
	    }
	    setTitle(getScreenTitle());	    
	    TextView info = (TextView) findViewById(R.id.blocks_instructions);
	    info.setText(R.string.instructions_additionalblocks);
	    getSupportFragmentManager().findFragmentById(R.id.blocks);

	    this.type = null;          
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	      type = extras.getString("type");
	    }
	    
	    AdditionalBlocksFragment fragAdditionalBlocks = AdditionalBlocksFragment.newInstance(
    		this.type, 
    		"tpl_blks_headers", 
    		"tpl_blks_values", 
    		null, 
    		null
    	);	    
	    FragmentTransaction xact = 
	    	getSupportFragmentManager().beginTransaction();
	    // replace puts a fresh fragment into R.id.blocks on every onCreate, including after
	    // recreation, so any fragment already in that container is swapped out.
	    xact.replace(R.id.blocks, fragAdditionalBlocks);
	    xact.commit();	    
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // The cast needs the map to be serializable, which holds for the HashMap created here and
	    // for the map restored from the bundle.
	    outState.putSerializable("settings", (Serializable) settings);
    }

}
