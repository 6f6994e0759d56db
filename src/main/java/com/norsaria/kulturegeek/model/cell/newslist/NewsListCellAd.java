package com.norsaria.kulturegeek.model.cell.newslist;

/**
 * Class that represent a cell containing an ad.
 * @class NewsListCellAd
 */
public class NewsListCellAd extends NewsListCell{

}
