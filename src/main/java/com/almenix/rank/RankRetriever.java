/*
 * Builds XML request strings and posts them through the owning activity's GetWebData, passing each
 * reply and failure flag on to the caller's callback. Add, update and delete forward the reply
 * untouched; the two fund info fetches first parse a JSON array of funds and save each into App,
 * the full list also into mUserInfor. RetrieveRankFundList parses a JSON object's ItemList into
 * the public RankFundList that the ranking list screen sorts and shows.
 */
package com.almenix.rank;

import android.widget.Toast;

import com.almenix.fund.FundUtil;
import com.almenix.fund.UserFundInfor;
import com.almenix.util.DataRetriever;
import com.almenix.util.ICallBack;
import com.almenix.util.RawActivity;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankRetriever extends DataRetriever {

	public RankRetriever(RawActivity act){
		Init(act);
	}

	public void Init(RawActivity act){
		super.Init(act);
	}

	// Escapes a value for use inside a double-quoted XML attribute
	private static String EscapeXml(String s){
		if (s == null)
			return null;

		// "&" is replaced first so the entities added by later replacements are not escaped twice.
		// For example, a<"b becomes a&lt;&quot;b. Null comes back as null, which string
		// concatenation writes as "null".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Sends an add request of type 20 with the four values as attributes of one r element; the
	 * caller gets the raw reply and failure flag.
	 */
	public void AddFund(final ICallBack callBack, String name, 
			String fundtype, String ownertype, String sharelevel){
		String reqHead = "<req action=\"add\" type=\"20\" uid=\"" + mUid + "\" >";
		String reqData = "<dat><r name=\"" + EscapeXml(name)  
				+ "\" fundtype=\"" + EscapeXml(fundtype)
				+ "\" ownertype=\"" + EscapeXml(ownertype)
				+ "\" sharelevel=\"" + EscapeXml(sharelevel) 
				+ "\" /></dat>";
		String reqTail = "</req>";
		String post = reqHead + reqData + reqTail;

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				callBack.execute(data, isFailed);
			}
		});
	}

	/**
	 * The record is picked by its id in attribute i, and only name and sharelevel are sent.
	 */
	public void UpdateFund(final ICallBack callBack,
			String id, String name, String sharelevel){
		String reqHead = "<req action=\"update\" type=\"20\" uid=\"" + mUid + "\" >";
		String reqData = "<dat><r i=\"" + EscapeXml(id) 
				+ "\" name=\"" + EscapeXml(name)  
				+ "\" sharelevel=\"" + EscapeXml(sharelevel) 
				+ "\" /></dat>";
		String reqTail = "</req>";
		String post = reqHead + reqData + reqTail;

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				callBack.execute(data, isFailed);
			}
		});
	}

	public void DeleteFund(final ICallBack callBack, String id){
		String reqHead = "<req action=\"delete\" type=\"20\" uid=\"" + mUid + "\" >";
		String reqData = "<dat><r i=\"" + EscapeXml(id) 
				+ "\" /></dat>";
		String reqTail = "</req>";
		String post = reqHead + reqData + reqTail;

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				callBack.execute(data, isFailed);
			}
		});
	}

	/**
	 * Funds are parsed and saved before the caller's callback runs, so it can read them from App;
	 * failures skip parsing but still reach the callback.
	 */
	public void RetrieveFundInfor(final ICallBack callBack, final String fid){
		String post = "<req action=\"get\" type=\"20\" uid=\"" + mUid + "\" " + "fid=\"" + EscapeXml(fid) + "\" />";// fid

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				if (!isFailed){
					if (!StrUtil.IsNullOrEmpty(data)){
						parseFundInforData(data);
					}
				}

				callBack.execute(data, isFailed);
			}
		});
	}

	public void RetrieveFundListData(final ICallBack callBack){
		// Omitting fid asks for all of the user's funds rather than one.
		String post = "<req action=\"get\" type=\"20\" uid=\"" + mUid + "\" />";// all

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {				
				if (!isFailed){
					if (!StrUtil.IsNullOrEmpty(data)){
						parseFundListData(data);
					}
				}

				callBack.execute(data, isFailed);
			}
		});
	}

	private void parseFundInforData(String data) {
		try {
            // The reply must be a JSON array; a parse error shows a toast, and funds saved before
            // it stay saved.
            JSONArray jsonArray = new JSONArray(data);
            int count = jsonArray.length();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    
                    UserFundInfor fundInfor = FundUtil.ParseFundInforData(jsonObject);

                    if (fundInfor != null){
                    	App.saveFundInfor(fundInfor);
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, "解析基金Json数据异常！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
	}

	private void parseFundListData(String data) {
		try {
            JSONArray jsonArray = new JSONArray(data);
            int count = jsonArray.length();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    
                    UserFundInfor fundInfor = FundUtil.ParseFundInforData(jsonObject);

                    if (fundInfor != null){
                    	// Each parsed fund goes into both the user's record and App.
                    	mUserInfor.saveFundInfor(fundInfor);
                    	App.saveFundInfor(fundInfor);
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, "解析基金Json数据异常！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
	}

	/**
	 * Shared with RankFundListActivity, which sorts it in place; every successful rank fetch
	 * rebuilds it.
	 */
	public List<RankFundDetail> RankFundList = new ArrayList<RankFundDetail>();

	public void RetrieveRankFundList(final ICallBack callBack){
		String post = "<req action=\"get\" type=\"252\" uid=\"" + mUid + "\" />";

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {				
				Boolean error = isFailed;

				// An empty reply counts as a failure even when the request itself succeeded, so
				// nothing is parsed.
				if (StrUtil.IsNullOrEmpty(data)){
					error = true;
				}
				
				if (!error){
					parseRankFundList(data);
					
					// The same reply is also handed to the activity for its page numbers.
					mAct.parsePageNum(data);
				}

				callBack.execute(data, error);
			}
		});
	}

	private Boolean parseRankFundList(String data){
		// Cleared first, so a JSON error leaves only the entries read before it; the result is
		// true either way.
		RankFundList.clear();

		JSONObject rankObj;
		JSONArray itemArray;

		try {
			rankObj = new JSONObject(data);
			itemArray = rankObj.getJSONArray("ItemList");
			int count = itemArray.length();

			if (count > 0) {
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = itemArray.getJSONObject(i);
					JSONObject infObj;
					JSONObject retObj;
					
					// Each item needs both a FundInfor and a TrailingReturn object, or a
					// JSONException ends the loop.
					infObj = jsonObject.getJSONObject("FundInfor");
					RankFundInfor fundInfor = FundUtil.ParseRankFundInfor(infObj);

                    retObj = jsonObject.getJSONObject("TrailingReturn");
    				FundTrailingReturn fundReturns = FundUtil.ParseFundTrailingReturn(retObj);

                    RankFundList.add(new RankFundDetail(fundInfor, fundReturns));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

}
