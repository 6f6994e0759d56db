package com.norsaria.kulturegeek.model.cell.specialoffers;

/**
 * @class SpecialOfferCell
 * This class represent a generic
 * cell for the special offer list.
 * 
 * Subclasses:
 * SpecialOfferAdCell, for the cell with an add
 * SpecialOfferAppCell, for the cell with the special offer
 * 
 * @see SpecialOfferAdCell
 * @see SpecialOfferAppCell
 */
public class SpecialOfferCell {

}
