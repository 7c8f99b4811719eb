/*
 * Builds XML request strings and sends each one to mDataCenterUrl through the activity's
 * GetWebData. JSON array replies are parsed into in-memory stores: market valuations by ticker in
 * mValueList, investment lists through mUserInfor, and list items either per group in mGrpInvList
 * or, for group "inv", into the user's list for the given fid. Replies to add, update and delete
 * requests are not parsed, only passed on. Every request's callback receives the raw data and
 * failed flag whether or not parsing ran. Values passed in by callers are escaped by xmlAttr
 * before they go into attributes.
 */
package com.almenix.security;

import android.text.TextUtils;
import android.widget.Toast;

import com.almenix.fund.UserFundInfor;
import com.almenix.util.DataRetriever;
import com.almenix.util.ICallBack;
import com.almenix.util.JUtil;
import com.almenix.util.NumUtil;
import com.almenix.util.RawActivity;
import com.almenix.util.SecTransItem;
import com.almenix.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityRetriever extends DataRetriever {
	public String mOwnerId;
	public String mFid;
	public UserFundInfor mFundInfor;

	private final Map<String, InvestmentListInfor> mGrpInvList = new HashMap<>();

	private final Map<String, MarketValueItem> mValueList = new HashMap<>();

	public SecurityRetriever(RawActivity act, String fid, UserFundInfor fundInfor) {
		// Init runs before mFid and mFundInfor are assigned, so anything it does cannot see them.
		Init(act);
		mFid = fid;
		mFundInfor = fundInfor;
		// Without fund info or base info, mOwnerId stays null.
		if (fundInfor != null && fundInfor.BaseInfor != null)
			mOwnerId = fundInfor.BaseInfor.UID;
	}

	// Escapes a value for use inside an XML attribute; null is passed through
	private static String xmlAttr(String value) {
		// htmlEncode escapes characters such as & < > and quotes, so a name "A&B" is sent as
		// "A&amp;B". A null value concatenates as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	public InvestmentListInfor getInvestmentListInfor(String grp) {
		// Returns null for a group that has never been fetched.
		return mGrpInvList.containsKey(grp) ? mGrpInvList.get(grp) : null;
	}

	public Map<String, MarketValueItem> getMarketValueList() {
		// Returns the live map, so callers see later parses and the clear done at the start of
		// each retrieve.
		return mValueList;
	}

	@Override
	public void Init(RawActivity act) {
		super.Init(act);
	}

	public void RetrieveMarketValueList(final ICallBack callBack) {
		// The map is emptied before the request is sent, so it stays empty while the request is
		// pending and after a failed or empty reply.
		mValueList.clear();
		String post = "<req action=\"get\" type=\"18\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				// Parsing happens only when failed is false and data is non-empty. callBack runs
				// in every case with the same arguments.
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {
					parseMarketValueData(data);
				}
				callBack.execute(data, failed);
			}

		});
	}

	private void parseMarketValueData(String data) {
		try {
			// A reply that is not a JSON array, or an element that is not an object, throws
			// JSONException. Entries stored before the bad element remain, and a toast is shown.
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				JSONObject jsonObject;

				for (int i = 0, len = count; i < len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					String ticker = JUtil.GetString(jsonObject, "Ticker");
					MarketValueItem infor = new MarketValueItem(ticker, JUtil.GetString(jsonObject, "Title"),
							JUtil.GetString(jsonObject, "UpdatedTime"), JUtil.GetDecimal(jsonObject, "Value"),
							JUtil.GetDecimal(jsonObject, "IncRate"), JUtil.GetDecimal(jsonObject, "SPE"),
							JUtil.GetDecimal(jsonObject, "DPE"), JUtil.GetDecimal(jsonObject, "SPB"));
					// Entries are keyed by ticker, so a later element with the same ticker
					// replaces an earlier one.
					mValueList.put(ticker, infor);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "解析指数估值列表数据异常！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	//For investment list
	public void AddInvestmentList(final ICallBack callBack, String name) {
		// Only name goes through xmlAttr. mUid is inserted as it stands.
		String post = "<req action=\"add\" type=\"400\" uid=\"" + mUid + "\" >";
		post += "<dat><r name=\"" + xmlAttr(name) + "\" /></dat>";
		post += "</req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				// Success is not inspected here, so the caller must judge the reply from data and
				// failed.
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {
				}
				callBack.execute(data, failed);
			}

		});
	}

	public void UpdateInvestmentList(final ICallBack callBack, String id, String name) {
		String post = "<req action=\"update\" type=\"400\" uid=\"" + mUid + "\" >";
		post += "<dat><r i=\"" + xmlAttr(id) + "\" name=\"" + xmlAttr(name) + "\" /></dat>";
		post += "</req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {
				}
				callBack.execute(data, failed);
			}

		});
	}

	public void DeleteInvestmentList(final ICallBack callBack, String fid) {
		String post = "<req action=\"delete\" type=\"400\" uid=\"" + mUid + "\" >";
		post += "<dat><r i=\"" + xmlAttr(fid) + "\" /></dat>";
		post += "</req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {
				}
				callBack.execute(data, failed);
			}

		});
	}

	public void RetrieveInvestmentList(final ICallBack callBack) {
		// The list is fetched for mUid. Parsed entries are handed to mUserInfor, and this
		// retriever keeps no copy of them.
		String post = "<req action=\"get\" type=\"400\" uid=\"" + mUid + "\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {
					parseInvestmentListData(data);
				}
				callBack.execute(data, failed);
			}

		});
	}

	private void parseInvestmentListData(String data) {
		try {
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				JSONObject jsonObject;

				for (int i = 0, len = count; i < len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					InvestmentListInfor infor = new InvestmentListInfor(JUtil.GetString(jsonObject, "UID"),
							JUtil.GetString(jsonObject, "FID"), JUtil.GetInt(jsonObject, "FileType"),
							JUtil.GetString(jsonObject, "Name"), JUtil.GetString(jsonObject, "CreateDate"),
							JUtil.GetInt(jsonObject, "ItemNum"));
					// Nothing is cleared before saving, so whether old lists remain depends on
					// saveInvestmentListInfor.
					mUserInfor.saveInvestmentListInfor(infor);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "解析证券列表Json数据异常！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void AddInvestmentListItem(final ICallBack callBack, String fid, String ticker) {
		// The type 17 requests act on single tickers within the list named by fid.
		String post = "<req action=\"add\" type=\"17\" uid=\"" + mUid + "\" fid=\"" + xmlAttr(fid) + "\" >";
		post += "<dat><r i=\"" + xmlAttr(ticker) + "\" /></dat>";
		post += "</req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed && !StrUtil.IsNullOrEmpty(data)) {

				}
				callBack.execute(data, failed);
			}

		});
	}

	public void DeleteInvestmentItem(final ICallBack callBack, String fid, String ticker) {
		String post = "<req action=\"delete\" type=\"17\" uid=\"" + mUid + "\" fid=\"" + xmlAttr(fid) + "\" >";
		post += "<dat><r i=\"" + xmlAttr(ticker) + "\" /></dat>";
		post += "</req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed) {
					if (!StrUtil.IsNullOrEmpty(data)) {

					}
				}

				callBack.execute(data, failed);
			}

		});
	}

	public void RetrieveInvestmentItems(final ICallBack callBack, final String grp, final String fid) {
		// grp chooses where parsed items are stored. Both grp and fid are sent to the server.
		String post = "<req action=\"get\" type=\"17\" uid=\"" + mUid + "\" grp=\"" + xmlAttr(grp) + "\" fid=\"" + xmlAttr(fid) + "\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack() {

			@Override
			public void execute(String data, Boolean failed) {
				if (!failed) {
					if (!StrUtil.IsNullOrEmpty(data)) {
						parseInvestmentItemsData(grp, fid, data);
					}
				}

				callBack.execute(data, failed);
			}

		});
	}

	private void parseInvestmentItemsData(String grp, String fid, String data) {
		InvestmentListInfor inv;

		// A null grp throws NullPointerException here. Any group other than "inv" gets a holder in
		// mGrpInvList, created on first use and reused afterwards, so items from earlier fetches
		// are kept.
		if (!grp.equals("inv")) {
			if (mGrpInvList.containsKey(grp))
				inv = mGrpInvList.get(grp);
			else {
				// The holder is stored before parsing, so a reply that fails to parse still leaves
				// an entry for this group.
				inv = new InvestmentListInfor();
				mGrpInvList.put(grp, inv);
			}
		} else
			inv = mUserInfor.getInvestmentList(fid);

		try {
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				JSONObject jsonObject;

				for (int i = 0, len = count; i < len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					SecTransItem item = new SecTransItem(JUtil.GetString(jsonObject, "Ticker"));
					item.setName(JUtil.GetString(jsonObject, "Name"));
					item.setOpenPrice(JUtil.GetDecimal(jsonObject, "OpenPrice"));
					item.setLastPrice(JUtil.GetDecimal(jsonObject, "LastPrice"));
					item.setPrice(JUtil.GetDecimal(jsonObject, "Price"));
					item.setHighPrice(JUtil.GetDecimal(jsonObject, "HighPrice"));
					item.setLowPrice(JUtil.GetDecimal(jsonObject, "LowPrice"));
					// Percent change against the last price. For example, price 10.5 and last
					// price 10 give 100 * 0.5 / 10 = 5. Without a last price it is 0.
					item.setIncRate(NumUtil.FormatDecimal(item.getLastPrice() == 0 ? 0 :
							(100 * (item.getPrice() - item.getLastPrice())) / item.getLastPrice(), 2));
					item.setTradeCash(JUtil.GetDecimal(jsonObject, "TradeCash"));
					// Every parsed item is marked valid before it is saved into the chosen list.
					item.setValid(true);
					inv.saveInvestmentItem(item);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "解析证券列表Json数据异常！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

}
