/*
 * Holds basic data about one security. Public fields are set by the constructors, and private
 * quote fields such as price, open, low, high, volume and turnover are reached through plain
 * getters and setters. setDate parses a day string into the update date, and IsSHSecurity checks
 * the ticker text.
 */
package com.almenix.security;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecBaseInfor {

	public String Ticker;
	public String Name;
	public String Title;
	public String Currency;
	public double Price;
	public double PrevPrice;
	public double PriceIncRate;
	public String ID;
	
	public int SecType;
	private double _price;
	private double _lastPrice;
	private double _openPrice;
	private double _lowPrice;
	private double _highPrice;
	private String _incRate;
	private double _tradeNum;
	private double _tradeCash;
	/**
	 * Starts as the creation time, so getDate returns a value even if setDate is never called or
	 * its parsing fails.
	 */
	private Date _updateDate = new Date();
	
	public double getPrice() {
		return _price;
	}

	public void setPrice(double _price) {
		this._price = _price;
	}

	public double getLastPrice() {
		return _lastPrice;
	}

	public void setLastPrice(double _lastPrice) {
		this._lastPrice = _lastPrice;
	}

	public double getOpenPrice() {
		return _openPrice;
	}

	public void setOpenPrice(double _openPrice) {
		this._openPrice = _openPrice;
	}

	public double getLowPrice() {
		return _lowPrice;
	}

	public void setLowPrice(double _lowPrice) {
		this._lowPrice = _lowPrice;
	}

	public double getHighPrice() {
		return _highPrice;
	}

	public void setHighPrice(double _highPrice) {
		this._highPrice = _highPrice;
	}

	public String getIncRate() {
		return _incRate;
	}

	public void setIncRate(String _incRate) {
		this._incRate = _incRate;
	}

	public double getTradeNum() {
		return _tradeNum;
	}

	public void setTradeNum(double _tradeNum) {
		this._tradeNum = _tradeNum;
	}

	public double getTradeCash() {
		return _tradeCash;
	}

	public void setTradeCash(double _tradeCash) {
		this._tradeCash = _tradeCash;
	}

	public SecBaseInfor(String ticker, String name) {
		Ticker = ticker;
		Name = name;
	}
	
	/**
	 * Only this constructor builds Title, as "[ticker]name", so ticker "A1" and name "Foo" give
	 * "[A1]Foo"; the two-argument constructor leaves Title null.
	 */
	public SecBaseInfor(String ticker, String name, String currency, int secType, double price, double priceIncRate) {
		Ticker = ticker;
		Name = name;
		Title = "[" + ticker + "]" + name;
		Currency = currency;
		Price = price;
		PriceIncRate = priceIncRate;
		SecType = secType;
	}
	
	public Date getDate() {
		return _updateDate;
	}

	/**
	 * Expects year-month-day with dashes; on a ParseException the stack trace is printed and the
	 * previous _updateDate is kept.
	 */
	public void setDate(String dateVal) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			_updateDate = df.parse(dateVal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public boolean IsSHSecurity() {
		// True when "SH" appears anywhere in Ticker, not only at the start; a null Ticker throws
		// NullPointerException.
		return Ticker.indexOf("SH") >= 0;
	}
}
