/*
 * Builds a quote request URL from a list of tickers and turns the semicolon-separated reply into
 * SecBaseInfor items, reading each record's quoted comma list by fixed field positions.
 */
package com.almenix.util;

import com.almenix.security.SecBaseInfor;

import java.util.ArrayList;
import java.util.List;

/*
 * 从WEB上获取数据
 */
public class RetrieveWebData {
	/**
	 * Lowercases each ticker and appends it with a trailing comma to the fixed prefix, so
	 * ["AB","Cd"] gives the prefix plus "ab,cd,"; an empty list yields the bare prefix.
	 */
	public static String SecMarketTransRequest(List<String> secItems){
		String strTickerList = "";
		String strPreUrl = "http://hq.sinajs.cn/list=";
		int nNum = secItems.size();
		for (int j=0; j<nNum; j++)
		{
			 String ticker = secItems.get(j);			  
			 strTickerList += ticker.toLowerCase();
			 strTickerList += ",";
		}
		return strPreUrl + strTickerList;
	}
	
	// 解析从新浪网上获取的股票行情信息
	public static List<SecBaseInfor> ParseStockTransData(String strResponse){
		List<SecBaseInfor> secItems = new ArrayList<SecBaseInfor>();
		String strTrimmed = strResponse.trim();
		if (strTrimmed != ""){
			String[] arrData = strTrimmed.split(";");
			if (arrData.length >= 1)
			{				
				for (int i = 0; i < arrData.length; i++)
				{
					String strData = arrData[i].trim();
					if (strData != "")
					{
						try
						{
							int nPos = strData.indexOf("\"");
							// Takes the eight characters that end two before the first quote; with
							// the quote at index 20 that is characters 11 to 18.
							String secTicker = strData.substring(nPos - 9, nPos - 1);
							
							strData = strData.substring(nPos +1);
							nPos = strData.indexOf("\"");
							
							String[] infor =strData.substring(0, nPos).split(",");
							if (infor.length > 12)
							{
								SecBaseInfor item = new SecBaseInfor(secTicker, infor[0]);
								
								item.setOpenPrice(NumUtil.ParseDecimal(infor[1]));
								item.setLastPrice(NumUtil.ParseDecimal(infor[2]));
								item.setPrice(NumUtil.ParseDecimal(infor[3]));
								item.setHighPrice(NumUtil.ParseDecimal(infor[4]));
								item.setLowPrice(NumUtil.ParseDecimal(infor[5]));
								// Percent change against the last price: price 10.5 and last price
								// 10.0 give 0.5 * 100 / 10.0 = 5, formatted with 2 places.
								item.setIncRate(NumUtil.FormatDecimal((item.getPrice() - item.getLastPrice()) * 100.00 / item.getLastPrice(), 2));
								item.setTradeNum(NumUtil.ParseDecimal(infor[8]) /100.00);
								item.setTradeCash(NumUtil.ParseDecimal(infor[9])/10000.00);
								item.setDate(infor[30] + " " + infor[31]);
								
								secItems.add(item);
							}
							
						}
						catch (Exception ex){
							// Any exception, including a record with fewer than 32 fields failing
							// at index 30 or 31, drops only that record.
							ex.getMessage();
						}
					}
				}
			}
		}
		return secItems;
	}
}
