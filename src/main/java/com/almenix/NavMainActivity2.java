/*
 * Registers under its class name with the WebFrameActivity base, and requests a window without a
 * title before the inherited onCreate runs.
 */
package com.almenix;

import android.os.Bundle;
import android.view.Window;

public class NavMainActivity2 extends WebFrameActivity {
	
    @Override
	protected void RegisterActivityOverride(){
    	RegisterActivity(
    			NavMainActivity2.class.getSimpleName(),
    			this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
