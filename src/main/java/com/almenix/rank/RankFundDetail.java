/*
 * Pairs a ranked fund's descriptive data with its trailing returns so both sort together.
 */
package com.almenix.rank;

public class RankFundDetail {	
	public RankFundDetail(RankFundInfor fund, FundTrailingReturn returns){
		FundInfor = fund;
		FundReturns = returns;
	}
	
	public RankFundInfor FundInfor;

	public FundTrailingReturn FundReturns;
}
