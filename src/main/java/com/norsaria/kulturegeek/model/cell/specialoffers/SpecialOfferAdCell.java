package com.norsaria.kulturegeek.model.cell.specialoffers;

/**
 * @class SpecialOfferAdCell
 * Cell for the special offer list
 * that contain an ad.
 */
public class SpecialOfferAdCell extends SpecialOfferCell{
	
}
