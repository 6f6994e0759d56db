package com.norsaria.kulturegeek.model.cell.specialoffers;

import com.norsaria.kulturegeek.model.SpecialOffer;

/**
 * @class SpecialOfferAppCell
 * Class for the special offer list, that represent a single
 * special offer.
 */
public class SpecialOfferAppCell extends SpecialOfferCell{
	
	private SpecialOffer specialOffer;
	
	/**
	 * Create a SpecialOfferAppCell for the special offer list
	 * holding a single offer.
	 * 
	 * @param specialOffer  the offer held by this cell
	 * @see SpecialOffer
	 */
	public SpecialOfferAppCell(SpecialOffer specialOffer){
		// Neither the constructor nor the setter checks for null, so getSpecialOffer may return
		// null and callers must handle it.
		this.specialOffer = specialOffer;
	}

	/**
	 * @return the specialOffer
	 */
	public SpecialOffer getSpecialOffer() {
		return specialOffer;
	}

	/** 
	 * @param specialOffer the specialOffer to set
	 */
	public void setSpecialOffer(SpecialOffer specialOffer) {
		this.specialOffer = specialOffer;
	}
	
	
	
	
	
}
