package com.norsaria.kulturegeek;

/**
 * Listener for toolbar clicks and for switches to day mode or night mode.
 */
interface ActionListener {
	
	/**
	 * Called by the activity after the mode preference and colours have already changed.
	 */
	void onToolbarClickEvent();
	
	void setDayModeEvent();
	
	void setNightModeEvent();
	
}
