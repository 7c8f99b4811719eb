/*
 * Holds an in-memory cache of one fund's data for syncing with the server: base info parsed from
 * JSON, clients, and lists keyed by page (reports, articles, history transactions), by security
 * (transactions) or by fixed names (other assets). Callers save lists in and read them back; the
 * OnTransAssetChanged and OnOtherAssetChanged hooks clear the lists that depend on holdings.
 * GetSecTransCharge computes trade fees from the rates in BaseInfor, so ParseFundBaseInfor has to
 * run first.
 */
package com.almenix.fund;

import com.almenix.club.ArticleInfor;
import com.almenix.util.JUtil;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 基金的相关信息
// 用于实现 Android 与 Server 的数据同步
public class UserFundInfor {
	// 基金对象
	public FundBaseInfor BaseInfor;
	// 账户列表
	public final Map<String, FundClientInfor> ClientMap;
	// 报告列表
	public final Map<String, List<FundReportInfor>> ReportMap;
	// 日报列表
	public final Map<String, List<ArticleInfor>> ArticleMap;
	// 历史交易列表
	public final Map<String, List<FundTransInfor>> HisTransMap;
	// 其它同步获取的数据
	public String ClientInfor;
	public String ClientTransInfor;

	public UserFundInfor() {
		ClientMap = new HashMap<String, FundClientInfor>();
		ReportMap = new HashMap<String, List<FundReportInfor>>();
		ArticleMap = new HashMap<String, List<ArticleInfor>>();
		HisTransMap = new HashMap<String, List<FundTransInfor>>();
		// TransList and OtherAssetList are declared further down but are final, so they must be
		// set here.
		TransList = new HashMap<String, List<FundTransInfor>>();
		OtherAssetList = new HashMap<String, List<FundOtherAssetInfor>>();
	}

	public String GetMainUserId() {
		// The lookup is cached: the first client found with IsMainUser supplies the id. HashMap
		// order is unspecified, so if several clients are flagged, which one wins is not fixed. If
		// none is flagged the field stays null and the next call searches again; clearing the
		// client map does not reset it.
		if (StrUtil.IsNullOrEmpty(MainUserId)) {
			int size = ClientMap.size();
			if (size > 0) {
				for (Object item : ClientMap.keySet()) {
					FundClientInfor Client = ClientMap.get(item);
					if (Client.IsMainUser) {
						MainUserId = Client.CID;
						break;
					}
				}
			}
		}
		return MainUserId;
	}

	public String BaseInforStr;
	public JSONObject BaseInforObj;

	public String MainUserId = null;
	public void ParseFundBaseInfor(JSONObject objFund) {
		try {
			String userId = JUtil.GetString(objFund, "UserId");
			String fundId = JUtil.GetString(objFund, "FundId");
			int fundType = JUtil.GetInt(objFund, "FundType");
			String name = JUtil.GetString(objFund, "Name");
			String inceptionDate = JUtil.GetString(objFund, "InceptionDate");

			BaseInfor = new FundBaseInfor(userId, fundId, fundType, name, inceptionDate);
			BaseInfor.Nav = JUtil.GetDecimal(objFund, "Nav");
			BaseInfor.PrevNav = JUtil.GetDecimal(objFund, "PrevNav");
			BaseInfor.IncRate = JUtil.GetDecimal(objFund, "NavIncRate");

			BaseInfor.Share = JUtil.GetDecimal(objFund, "Share");
			// Example: Share 1000 and Nav 1.25 give MarketVal 1250.
			BaseInfor.MarketVal = BaseInfor.Share * BaseInfor.Nav;

			BaseInfor.StampTaxRate = JUtil.GetDecimal(objFund, "StampTaxRate");
			BaseInfor.ActChangeRate = JUtil.GetDecimal(objFund, "ActChangeRate");
			BaseInfor.ShareLevel = JUtil.GetInt(objFund, "ShareLevel");
			BaseInfor.IsMultiHolder = JUtil.GetBool(objFund, "IsMultiHolder");

			// With org.json, a missing "BmkInfor" makes getJSONObject throw a JSONException,
			// caught below, so the benchmark fields stay unset while the fields already assigned
			// keep their values.
			JSONObject objBmk = objFund.getJSONObject("BmkInfor");
			if (objBmk != null) {
				BaseInfor.BmkName = JUtil.GetString(objBmk, "Name");
				BaseInfor.BmkValue = JUtil.GetDecimal(objBmk, "Price");
				BaseInfor.BmkPrevValue = JUtil.GetDecimal(objBmk, "PrevPrice");
				BaseInfor.BmkIncRate = JUtil.GetDecimal(objBmk, "PriceIncRate");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public FundClientInfor GetClientInfor(String cid) {
		return ClientMap.containsKey(cid) ? ClientMap.get(cid) : null;
	}

	public void ClearClientList() {
		ClientMap.clear();
	}
	/**
	 * The list is built from HashMap iteration, so its order is unspecified. GetClientNameList
	 * walks the same unchanged map in the same order, so positions in the two lists line up.
	 */
	public List<FundClientInfor> GetClientList() {
		List<FundClientInfor> items = new ArrayList<FundClientInfor>();
		int size = ClientMap.size();
		if (size > 0) {
			for (Object item : ClientMap.keySet()) {
				FundClientInfor Client = ClientMap.get(item);
				items.add(Client);
			}
		}
		return items;
	}

	public List<String> GetClientNameList() {
		List<String> nameList = new ArrayList<String>();
		int size = ClientMap.size();
		if (size > 0) {
			for (Object item : ClientMap.keySet()) {
				FundClientInfor Client = ClientMap.get(item);
				nameList.add(Client.Name);
			}
		}
		return nameList;
	}

	public FundReportInfor GetReportInfor(String rid) {
		// Searches every cached page and returns the first matching report, or null if no page
		// holds it.
		for (Object item : ReportMap.keySet()) {
			List<FundReportInfor> list = ReportMap.get(item);
			for (int i = 0; i < list.size(); i++) {
				FundReportInfor infor = list.get(i);
				if (infor.RID.equals(rid)) {
					return infor;
				}
			}
		}
		return null;
	}

	// 按页获取报告列表
	public List<FundReportInfor> GetReportList(String page) {
		return ReportMap.containsKey(page) ? ReportMap.get(page) : null;
	}
	public void ClearReportList() {
		ReportMap.clear();
	}

	// 获取日报
	public List<ArticleInfor> GetDailyNotesList(String page) {
		return ArticleMap.containsKey(page) ? ArticleMap.get(page) : null;
	}

	// 资产变化时，清除下列缓冲
	public void OnTransAssetChanged() {
		// Transactions, history and clients all depend on holdings, so they are dropped; reports
		// and articles stay cached.
		ClearTransInfor();
		ClearHistoryTransList();
		ClearClientList();
	}

	/**
	 * Groups the cached transactions per security. A termType of -1 keeps every term, and an empty
	 * key skips the ticker check. Records with TransType 0 are buys; any other type counts as a
	 * sell and adds its CurShare. Example: a buy of 100 at 10 with CurShare 60 and CurPrice 12
	 * gives buyAmount 1000, remainShare 60 and remainVal 720.
	 */
	public Map<String, FundTransSecItem> getTransSecList(int termType) {
		Map<String, FundTransSecItem> retList = new HashMap<String, FundTransSecItem>();
		for (Object item : TransList.keySet()) {
			List<FundTransInfor> list = TransList.get(item);
			if (list != null) {
				String secTicker = item.toString();

				int buyNum = 0;
				int sellNum = 0;
				double buyShare = 0;
				double sellShare = 0;
				double remainShare = 0;
				double buyAmount = 0;
				double remainVal = 0;
				for (int i = 0; i < list.size(); i++) {
					FundTransInfor infor = list.get(i);
					if (infor == null)
						continue;
					if (termType != -1 && infor.TermType != termType)
						continue;
					if (!StrUtil.IsNullOrEmpty(secTicker) && !infor.Ticker.equals(secTicker))
						continue;

					if (infor.TransType == 0) {
						buyNum += 1;
						buyShare += infor.TransShare;
						remainShare += infor.CurShare;
						buyAmount += (infor.TransPrice * infor.TransShare);

						remainVal += (infor.CurPrice * infor.CurShare);
					}else {
						sellNum += 1;
						sellShare += infor.CurShare;
					}
				}

				// Securities with no matching shares are left out of the result.
				if (buyShare > 0 || sellShare > 0) {
					FundTransSecItem secItem = new FundTransSecItem(secTicker, buyNum, sellNum, buyShare, sellShare, remainShare, buyAmount, remainVal);
					retList.put(secTicker, secItem);
				}
            }
        }
        return retList;
    }

	private final Map<String, List<FundTransInfor>> TransList;

	public JSONObject TransItemInfor;
	public JSONArray TransSecInfor;

	public FundTransInfor getTransInfor(String tid) {
		for (Object item : TransList.keySet()) {
			List<FundTransInfor> list = TransList.get(item);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					FundTransInfor infor = list.get(i);
					if (infor != null && infor.ID.equals(tid))
						return infor;
				}
			}
		}
		return null;
	}

	public List<FundTransInfor> getTransList(final String filter, boolean justSec) {
		List<FundTransInfor> retList = new ArrayList<FundTransInfor>();

		// With justSec and an exact key, a copy of that one list is returned. Otherwise, or when
		// the key is absent, every list is searched for the filter as a substring of the ticker or
		// name. An empty filter returns all records.
		if (justSec && TransList.containsKey(filter)) {
			retList.addAll(TransList.get(filter));
		} else {
			for (Object item : TransList.keySet()) {
				List<FundTransInfor> list = TransList.get(item);
				if (list != null) {
					if (!StrUtil.IsNullOrEmpty(filter)) {
						for (int i = 0; i < list.size(); i++) {
							FundTransInfor infor = list.get(i);
							if (infor != null && (infor.Ticker.indexOf(filter) >= 0 || infor.Name.indexOf(filter) >= 0)) {
								retList.add(infor);
							}
						}
						continue;
					}

					retList.addAll(list);
				}
			}
		}

		return retList;
	}

	public void SaveTransList(String secId, List<FundTransInfor> list) {
		TransList.put(secId, list);
	}

	public void ClearTransInfor() {
		TransItemInfor = null;
		TransSecInfor = null;
		TransList.clear();
	}

	public List<FundTransInfor> GetHistoryTransList(String page) {
		return HisTransMap.containsKey(page) ? HisTransMap.get(page) : null;
	}

	public void ClearHistoryTransList() {
		HisTransMap.clear();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// 其它资产
	private final Map<String, List<FundOtherAssetInfor>> OtherAssetList;

	public void OnOtherAssetChanged(boolean isCash) {
		// Only the named list is cleared, and "TransAssetList" is never cleared here; clients are
		// always cleared because their values include these assets.
		if (isCash)
			ClearCashAssetList();
		else
			ClearOtherAssetList();

		ClearClientList();
	}

	public void ClearCashAssetList() { OtherAssetList.remove("CashAssetList"); }
	public void ClearOtherAssetList() { OtherAssetList.remove("OtherAsset"); }

	public void saveAssetList(String key, List<FundOtherAssetInfor> list) {
		OtherAssetList.put(key, list);
	}

	public List<FundOtherAssetInfor> getCashAssetList() {
		return getAssetList("CashAssetList");
	}
	public List<FundOtherAssetInfor> getOtherAssetList() {
		return getAssetList("OtherAsset");
	}
	public List<FundOtherAssetInfor> getTransAssetList() {
		return getAssetList("TransAssetList");
	}

	public List<FundOtherAssetInfor> getAssetList(String key) {
		return OtherAssetList.containsKey(key) ? OtherAssetList.get(key) : null;
	}

	public FundOtherAssetInfor getOtherAssetItem(String itemId, boolean isCashAsset) {
		List<FundOtherAssetInfor> assetList = isCashAsset ? getCashAssetList() : getOtherAssetList();
		// The requested list must already have been saved through saveAssetList.
		int count = assetList.size();
		for (int i = 0; i < count; i++) {
			if (assetList.get(i).ID.equals(itemId))
				return assetList.get(i);
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// 交易佣金计算
	public TransCharge GetSecTransCharge(boolean isBuy, int secType, boolean isSHSec, double dblPrice, double dblShare) {
		TransCharge chg = new TransCharge();

		double dblStampTax = 0;
		// 由服务器传送，用于计算印花税和经手费等相关费用
		double dblStampTaxRate = BaseInfor.StampTaxRate;
		double dblActChargeRate = BaseInfor.ActChangeRate;

		// 交易金额
		double dblCash = dblShare * dblPrice;
		// 如果是交易买入则不收取交易印花费用，经手费最低5元
		double dblActCharge = 0;
		double dblResidentCharge = 0;
		if (isBuy) {
			dblActCharge = Math.max(5, dblCash * dblActChargeRate);
		} else {
			// 股票印花税
			dblStampTax = (secType == 0 ? dblCash * dblStampTaxRate : 0);
			// 交易经手费，最低5元
			dblActCharge = Math.max(5, dblCash * dblActChargeRate);
		}

		// 上海股票交易过户费,按1,000 股的1元收取，不足1,000股收1元（只有上海股票收）
		if (isSHSec && secType == 0)
			dblResidentCharge = Math.max(1, 0.001 * dblShare);

		// 交易费用
		double dblCharge = dblActCharge + dblStampTax + dblResidentCharge;

		chg.TotalCharge = dblCharge;
		chg.StampTax = dblStampTax;
		chg.ResidentCharge = dblResidentCharge;
		chg.ActCharge = dblActCharge;

		return chg;
	}
}
