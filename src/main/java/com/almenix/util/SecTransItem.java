/*
 * Holds one ticker's quote snapshot (prices, change rate, volume, turnover, update date and a
 * validity flag), filled through setters after construction.
 */
package com.almenix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 证券市场刷新行情数据的时间项
 * 
 */
public class SecTransItem {

	// 股票代码
	private String _ticker;
	// 股票名称
	private String _name;
	// 更新时间
	private Date _updateDate;
	// 股票当前价格
	private double _price;
	// 最近一个收盘价
	private double _lastPrice;
	// 开始价格
	private double _openPrice;
	// 最低价格
	private double _lowPrice;
	// 最高价格
	private double _highPrice;
	// 当天增加值
	private String _incRate;
	// 当前交易数额
	private double _tradeNum;
	// 当前交易的钱数
	private double _tradeCash;
	// 是否是有效的数据，无效的代码就返回无效
	private boolean _valid;
	
	public String getTicker() {
		return _ticker;
	}

	public String getName() {
		return _name;
	}
	public void setName(String value) {
		_name = value;
	}
	public double getPrice() {
		return _price;
	}
	public void setPrice(double value) {
		this._price = value;
	}
	public double getLastPrice() {
		return _lastPrice;
	}
	public void setLastPrice(double value) {
		this._lastPrice = value;
	}
	public double getOpenPrice() {
		return _openPrice;
	}
	public void setOpenPrice(double value) {
		this._openPrice = value;
	}
	public double getLowPrice() {
		return _lowPrice;
	}
	public void setLowPrice(double value) {
		this._lowPrice = value;
	}
	public double getHighPrice() {
		return _highPrice;
	}
	public void setHighPrice(double value) {
		this._highPrice = value;
	}
	/**
	 * Kept as text rather than a number, so callers supply it already formatted.
	 */
	public String getIncRate() {
		return _incRate;
	}
	public void setIncRate(String value) {
		this._incRate = value;
	}
	public double getTradeNum() {
		return _tradeNum;
	}
	public void setTradeNum(double value) {
		this._tradeNum = value;
	}
	public double getTradeCash() {
		return _tradeCash;
	}
	public void setTradeCash(double value) {
		this._tradeCash = value;
	}
	/**
	 * The ticker is fixed here and has no setter; the update date starts as the creation time, and
	 * the item stays invalid until setValid(true) is called.
	 */
	public SecTransItem(String ticker){
		_ticker = ticker;
		_updateDate = new Date();
		_valid = false;
	}
	public Date getDate() {
		return _updateDate;
	}
	/**
	 * Only the leading yyyy-MM-dd part is read, because DateFormat.parse ignores trailing text
	 * such as a time; text that does not parse is logged, and the previous date, at first the
	 * creation time, is kept.
	 */
	public void setDate(String value) {
		
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		try {
			_updateDate= df.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}
	
	public boolean getValid() {
		return _valid;
	}
	public void setValid(boolean value) {
		this._valid = value;
	}
}
