/*
 * Builds XML request strings for a fund's data center, sends them through the activity's
 * GetWebData or PostSilentData, and turns JSON replies into model objects kept on mFundInfor,
 * mUserInfor or App. Fund-level requests of type 20 and 112 carry the signed-in mUid, while every
 * per-fund request carries mOwnerId and mFid, so the constructor or UpdateFundInfor must set those
 * two before any of them is sent. Wrappers that parse do so only when the call did not fail and
 * the reply is non-empty, and every wrapper then hands the raw reply and failure flag to the
 * caller's callback, so parsed data is already stored when that callback runs. Caller-supplied
 * string parameters go through escapeAttr before they are placed inside attribute quotes, while
 * ints and doubles are concatenated as Java prints them.
 */
package com.almenix.fund;

import android.widget.Toast;

import com.almenix.club.ArticleInfor;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.DataRetriever;
import com.almenix.util.ICallBack;
import com.almenix.util.JUtil;
import com.almenix.util.RawActivity;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UFundRetriever extends DataRetriever{
	/**
	 * Fund whose maps and lists the per-fund parsers fill; those parsers and two of the retrieve
	 * methods dereference it without a null check, so it must be set before they run.
	 */
	public UserFundInfor mFundInfor;
	/**
	 * Copied as is into the fid attribute of every per-fund request.
	 */
	public String mFid;
	/**
	 * Stays null when the constructor gets no BaseInfor, whereas UpdateFundInfor sets it to an
	 * empty string in that case.
	 */
	public String mOwnerId; //UID of the fund's owner
	/***********************************************************************
	 Base Functions
	***********************************************************************/
	public UFundRetriever(RawActivity act, String fid, UserFundInfor fundInfor){
		Init(act);
		mFid = fid;
		mFundInfor = fundInfor;
		// Here mFid comes from the fid argument, not from BaseInfor.FID as in UpdateFundInfor;
		// without a BaseInfor, mOwnerId stays null and string concatenation would send it as the
		// letters null.
		if((fundInfor!=null) && (fundInfor.BaseInfor!=null)){
			mOwnerId = fundInfor.BaseInfor.UID;
		}
	}
	public void Init(RawActivity act){
		super.Init(act);
	}
	
	public void UpdateFundInfor(UserFundInfor fundInfor){
		// Both ids are reset first so that a null fundInfor, or one without BaseInfor, clears the
		// previous fund's ids instead of leaving them behind; mFundInfor is replaced in either
		// case.
		mFid = "";
		mOwnerId = "";
		mFundInfor = fundInfor;
		if((fundInfor!=null) && (fundInfor.BaseInfor!=null)){
			mFid = fundInfor.BaseInfor.FID;
			mOwnerId = fundInfor.BaseInfor.UID;
		}
	}
	public void UpdateLatestAccessFund(String fid){
		// Posted through PostSilentData with no callback, so nothing here learns whether the
		// update arrived; type 112 carries the signed-in mUid rather than the fund owner.
		String post = "<req action=\"update\" type=\"112\" uid=\""+mUid+"\" fid=\""+escapeAttr(fid)+"\" />";
		mAct.PostSilentData(mDataCenterUrl, post);
	}
	/**
	 * Ampersands are replaced first so the entities added by the later replacements are not
	 * escaped a second time; for example a<b&"c becomes a&lt;b&amp;&quot;c. A null value passes
	 * through String.valueOf and is sent as the four letters null, not as an empty attribute.
	 */
	private static String escapeAttr(String value){
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/***********************************************************************
	 Core Fund Management - Type 20	
	***********************************************************************/
	public void AddFund(final ICallBack callBack, String name, double asset, String fundtype, String ownertype, String sharelevel){
		// asset is a double concatenated through Double.toString, so 1500 is sent as 1500.0 and
		// 12000000 as 1.2E7, not as plain digits.
		String post = "<req action=\"add\" type=\"20\" uid=\""+mUid+"\" >";
		post += "<dat><r name=\""+escapeAttr(name)+"\" asset=\""+asset+"\" fundtype=\""+escapeAttr(fundtype)+"\" ownertype=\""+escapeAttr(ownertype)+"\" sharelevel=\""+escapeAttr(sharelevel)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				// The caller's callback runs on success and failure alike with the raw reply;
				// nothing is parsed or cached for this request.
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Only name and sharelevel are sent for change; the fund is picked by the i attribute.
	 */
	public void UpdateFund(final ICallBack callBack, String id, String name, String sharelevel){
		String post = "<req action=\"update\" type=\"20\" uid=\""+mUid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" name=\""+escapeAttr(name)+"\" sharelevel=\""+escapeAttr(sharelevel)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Only the id is sent; the fund entries already saved on App or mUserInfor are not touched by
	 * this call.
	 */
	public void DeleteFund(final ICallBack callBack, String id){
		String post = "<req action=\"delete\" type=\"20\" uid=\""+mUid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	
	/***********************************************************************
	 Fund Asset Management - Silent Refresh Fund Data - async
	***********************************************************************/
	public void RetrieveFundInfor(final ICallBack callBack, final String fid, boolean isSilent){
		// Unlike the list request, this one names a fund through the fid argument, and isSilent is
		// only forwarded to the GetWebData overload that takes it.
		String post = "<req action=\"get\" type=\"20\" uid=\""+mUid+"\" fid=\""+escapeAttr(fid)+"\" />";  //specified fid
		mAct.GetWebData(mDataCenterUrl, post, isSilent, new ICallBack(){
			public void execute(String response, Boolean failed){
				// Parsing runs before the caller's callback, so whatever parseFundInforData stores
				// is already in place when that callback reads it.
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseFundInforData(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	public void RetrieveFundListData(final ICallBack callBack){
		// The request carries no fid attribute, only mUid.
		String post = "<req action=\"get\" type=\"20\" uid=\""+mUid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseFundListData(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Expects a top-level JSON array; each object becomes a UserFundInfor through FundUtil and
	 * entries that come back null are skipped. An object reply or malformed JSON raises
	 * JSONException, shows a long toast and stops the loop, while funds saved before the error
	 * stay saved.
	 */
	private void parseFundInforData(String data){
		try{
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					UserFundInfor fundInfor = FundUtil.ParseFundInforData(jsonObject);
					if(fundInfor!=null){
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
	 * Same walk as parseFundInforData, but each fund is saved both on mUserInfor and through App,
	 * so both stores are filled from one reply.
	 */
	private void parseFundListData(String data){
		try{
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					UserFundInfor fundInfor = FundUtil.ParseFundInforData(jsonObject);
					if(fundInfor!=null){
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
	
	//Save FundHis data
	public void SaveFundAssetHistory(final ICallBack callBack){
		String post = "<req action=\"update\" type=\"113\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				// failed is also true when JUtil.IsOK rejects the reply, so a delivered reply can
				// still be reported as failed; this is the only wrapper here that applies that
				// check.
				callBack.execute(response, failed || !JUtil.IsOK(response));
			}
		});
	}
	
	//Fund Cash Asset Data
	public void AddFundCashAssetData(final ICallBack callBack, String name, double value, String currency, String secType, String desc){
		// Cash asset rows are type 28, scoped by owner and fund; value is concatenated as a double
		// like asset in AddFund, and the security type goes out under the attribute name secype.
		String post = "<req action=\"add\" type=\"28\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r name=\""+escapeAttr(name)+"\" value=\""+value+"\" cur=\""+escapeAttr(currency)+"\" secype=\""+escapeAttr(secType)+"\" desc=\""+escapeAttr(desc)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void UpdateFundCashAssetData(final ICallBack callBack, String id, String name, double value, String currency, String secType, String desc){
		String post = "<req action=\"update\" type=\"28\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		// Same attributes as AddFundCashAssetData plus i, the id of the row being replaced.
		post += "<dat><r i=\""+escapeAttr(id)+"\" name=\""+escapeAttr(name)+"\" value=\""+value+"\" cur=\""+escapeAttr(currency)+"\" secype=\""+escapeAttr(secType)+"\" desc=\""+escapeAttr(desc)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void DeleteFundCashAssetData(final ICallBack callBack, String id){
		String post = "<req action=\"delete\" type=\"28\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}

	/**
	 * sid picks both the filter sent to the server and the list name the reply is stored under; it
	 * must be non-null because the callback calls sid.equals on it.
	 */
	public void RetrieveFundAssetList(final ICallBack callBack, final String sid){
		String post = "<req action=\"get\" type=\"23\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" sid=\""+escapeAttr(sid)+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					// sid 0 maps to CashAssetList, 1 to OtherAsset, and any other value, for
					// example 2, to TransAssetList.
					if(sid.equals("0"))
						parseFundAssetList(response, "CashAssetList");
					else if(sid.equals("1"))
						parseFundAssetList(response, "OtherAsset");
					else
						parseFundAssetList(response, "TransAssetList");
				}
				callBack.execute(response, failed);
			}
		});
	}

	/**
	 * Reads an object whose list array holds one asset per entry. An empty root object saves
	 * nothing, so the old list under listName stays; a non-empty root without list throws
	 * JSONException, which is only printed.
	 */
	public void parseFundAssetList(String data, String listName){
		try{
			JSONObject jsonRoot = new JSONObject(data);
			if(jsonRoot.length()>0){
				List<FundOtherAssetInfor> assetList = new ArrayList<FundOtherAssetInfor>();
				JSONArray jsonArray = jsonRoot.getJSONArray("list");  //Get [JSONArray]
				int subItemNum = jsonArray.length();
				for(int i=0, len=subItemNum;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);  //Get each subItem - [JSONObject]
					// Five strings and two decimals go through the constructor, and RMBMarketRate
					// is set on the object afterwards.
					FundOtherAssetInfor assetInfor = new FundOtherAssetInfor(
							JUtil.GetString(jsonObject, "ID"),
		    				JUtil.GetString(jsonObject, "Name"),
		    				JUtil.GetString(jsonObject, "Currency"),
		    				JUtil.GetString(jsonObject, "Desc"),
		    				JUtil.GetString(jsonObject, "AssetType"),
		    				JUtil.GetDecimal(jsonObject, "MarketValue"),
		    				JUtil.GetDecimal(jsonObject, "RMBMarketValue")
		    				);
					assetInfor.RMBMarketRate = JUtil.GetDecimal(jsonObject, "RMBMarketRate");
		    		assetList.add(assetInfor);
				}
				// The list is handed over only after the loop, so one bad entry midway means no
				// entry of this reply is saved.
				mFundInfor.saveAssetList(listName, assetList);
			}
		} catch (JSONException e) {   
			e.printStackTrace();
		}
	}
	
	/***********************************************************************
	* Trade Data operation
	***********************************************************************/
	public void AddFundTransData(final ICallBack callBack, String id, String ticker, String exlevel, String transdate, String transprice, String transcost, String transtype, String origshare
			, String curshare, String shorttrans, String desc, String newTransDate, String newTransPrice, String newTransShare, String newTransCost, int addType){
		// addType 2 sends closeandnew, 3 sends updateandnew, and any other value, such as 0 or 1,
		// sends add.
		String action = "add";
		if(addType==2)
			action = "closeandnew";
		else if(addType==3)
			action = "updateandnew";
		String post = "<req action=\""+action+"\" type=\"22\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		// Every trade value here is a string, so prices and shares are sent as the caller
		// formatted them; the new* attributes are appended even for a plain add.
		post += "<dat><r i=\""+escapeAttr(id)+"\" ticker=\""+escapeAttr(ticker)+"\" exlevel=\""+escapeAttr(exlevel)+"\" transdate=\""+escapeAttr(transdate)+"\"";
		post += " transprice=\""+escapeAttr(transprice)+"\" transcost=\""+escapeAttr(transcost)+"\" transtype=\""+escapeAttr(transtype)+"\"";
		post += " origshare=\""+escapeAttr(origshare)+"\" curshare=\""+escapeAttr(curshare)+"\" shorttrans=\""+escapeAttr(shorttrans)+"\" desc=\""+escapeAttr(desc)+"\"";
		post += " newtransdate=\""+escapeAttr(newTransDate)+"\" newtransprice=\""+escapeAttr(newTransPrice)+"\" newtransshare=\""+escapeAttr(newTransShare)+"\" newtranscost=\""+escapeAttr(newTransCost)+"\"";
		post += " />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void UpdateFundTransData(final ICallBack callBack, String id, String ticker, String exlevel, String transdate, String transprice, String transcost, String transtype, String origshare
			, String curshare, String shorttrans, String increased, String desc){
		// Differs from AddFundTransData by the increased attribute and by having no new*
		// attributes; the action is fixed to update.
		String post = "<req action=\"update\" type=\"22\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" ticker=\""+escapeAttr(ticker)+"\" exlevel=\""+escapeAttr(exlevel)+"\" transdate=\""+escapeAttr(transdate)+"\"";
		post += " transprice=\""+escapeAttr(transprice)+"\" transcost=\""+escapeAttr(transcost)+"\" transtype=\""+escapeAttr(transtype)+"\"";
		post += " origshare=\""+escapeAttr(origshare)+"\" curshare=\""+escapeAttr(curshare)+"\" shorttrans=\""+escapeAttr(shorttrans)+"\" increased=\""+escapeAttr(increased)+"\" desc=\""+escapeAttr(desc)+"\"";
		post += " />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void CloseFundTransData(final ICallBack callBack, String id, String closeDate, String closePrice){
		// Close carries only the id, close date and close price; ReOpenFundTransData sends the
		// matching open action with just the id.
		String post = "<req action=\"close\" type=\"22\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" closedate=\""+escapeAttr(closeDate)+"\" closeprice=\""+escapeAttr(closePrice)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void DeleteFundTransData(final ICallBack callBack, String id){
		String post = "<req action=\"delete\" type=\"22\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	
	public void ReOpenFundTransData(final ICallBack callBack, String id){
		String post = "<req action=\"open\" type=\"22\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}	
	//Fund Asset Data
	public void RetrieveFundTransAssetData(final ICallBack callBack){
		// ClearTransInfor runs before the request is sent, so whatever it clears stays cleared
		// when the request fails or returns empty.
		mFundInfor.ClearTransInfor();
		// The reply goes to parseTransAssetData, which looks for the OpenTransList and
		// TransSecList keys.
		String post = "<req action=\"get\" type=\"28\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseTransAssetData(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	public void RetrieveTransSecData(final ICallBack callBack){
		// This reply is read as a bare JSON array of securities, unlike the TransSecList member
		// inside the type 28 reply.
		String post = "<req action=\"get\" type=\"24\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseTransSecData(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	
	//Fund
	public void SaveFundHisReport(final ICallBack callBack){
		// No dat element is sent: owner and fund are the only data in this add request.
		String post = "<req action=\"add\" type=\"114\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	
	/***********************************************************************
	 Fund Asset Management - update data
	***********************************************************************/

	public void DeleteFundHisReportList(final ICallBack callBack, String id){
		String post = "<req action=\"delete\" type=\"114\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void UpdateFundReport(final ICallBack callBack, String id, String name, String notes){
		String post = "<req action=\"update\" type=\"114\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		// The name argument is sent under the title attribute.
		post += "<dat><r i=\""+escapeAttr(id)+"\" title=\""+escapeAttr(name)+"\" notes=\""+escapeAttr(notes)+"\" />";
		post += "</dat></req>";

		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	
	/**
	 * curPage is final because the callback uses it as the page key once the reply arrives;
	 * perPageNum is only sent.
	 */
	public void RetrieveFundHisReportList(final ICallBack callBack, final int curPage, int perPageNum){
		String post = "<req action=\"get\" type=\"114\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" page=\""+curPage+"\" perpage=\""+perPageNum+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					// The page's items are stored before parsePageNum reads paging data from the
					// same reply.
					parseFundHisReportList(response, curPage);
					mAct.parsePageNum(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Items are stored in ReportMap under the page number as text, so page 3 lands at key 3. A
	 * page with no items stores nothing and leaves any older entry for that page in place; the
	 * method returns true in every case, including after a JSONException.
	 */
	private Boolean parseFundHisReportList(String data, int curPage){
		List<FundReportInfor> listData = new ArrayList<FundReportInfor>();
		try{
			JSONObject jsonRoot = new JSONObject(data); 
			JSONArray jsonArray = jsonRoot.getJSONArray("ItemList");
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FundReportInfor item = new FundReportInfor(
		    				JUtil.GetString(jsonObject, "ReportId"),
		    				JUtil.GetString(jsonObject, "EndDate"),
		    				JUtil.GetString(jsonObject, "PortfolioTime"),
		    				JUtil.GetString(jsonObject, "Notes")
		    				);
		    		listData.add(item);
				}
				mFundInfor.ReportMap.put(Integer.toString(curPage), listData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/***********************************************************************
	 Fund History Trade List 
	***********************************************************************/
	public void RetrieveFundHisTransList(final ICallBack callBack, final int curPage, int perPageNum){
		// Paged the same way as RetrieveFundHisReportList, with type 111 and the result kept in
		// HisTransMap.
		String post = "<req action=\"get\" type=\"111\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" page=\""+curPage+"\" perpage=\""+perPageNum+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseFundHisTransList(response, curPage);
					mAct.parsePageNum(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Each item goes through ParseTransItemInfor, the same builder used for open trades, and the
	 * page list is stored only when the page has at least one item.
	 */
	private Boolean parseFundHisTransList(String data, int curPage){
		List<FundTransInfor> transList = new ArrayList<FundTransInfor>();
		try{
			JSONObject jsonRoot = new JSONObject(data); 
			JSONArray jsonArray = jsonRoot.getJSONArray("ItemList");
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FundTransInfor transInfor = ParseTransItemInfor(jsonObject);
		    		transList.add(transInfor);
				}
				mFundInfor.HisTransMap.put(Integer.toString(curPage), transList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/***********************************************************************
	 Fund Client Vip
	***********************************************************************/
	
	//Client Transaction
	public void AddClientTransaction(final ICallBack callBack, String cid, String transType, String cash, String share, String price){
		// Unlike the other writes, the client id and trade values sit on the req element itself,
		// with no dat element.
		String post = "<req action=\"add\" type=\"26\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" cid=\""+escapeAttr(cid)+"\"";
		post += " transtype=\""+escapeAttr(transType)+"\" cash=\""+escapeAttr(cash)+"\" share=\""+escapeAttr(share)+"\" price=\""+escapeAttr(price)+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void RetrieveClientTransListData(final ICallBack callBack, final String cid){
		String post = "<req action=\"get\" type=\"26\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" cid=\""+escapeAttr(cid)+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					// The raw reply is kept on ClientTransInfor before parsing, so it stays
					// available even if parsing gives up.
					mFundInfor.ClientTransInfor = response;
					parseClientTransData(mFundInfor.ClientTransInfor, cid);
				}
				callBack.execute(response, failed);
			}
		});
	}
	private void parseClientTransData(String data, String cid){
		try{
			// The client for cid must already be in ClientMap, which RetrieveClientListData fills;
			// without it the reply is not parsed. The reply replaces the holder's TransList.
			FundClientInfor clientInfor = mFundInfor.ClientMap.get(cid);
			if(clientInfor == null) return;
			// Clearing first means a JSONException midway leaves only the entries read before it,
			// and a reply that is not an array leaves the list empty.
			clientInfor.TransList.clear();
			JSONArray jsonArray = new JSONArray(data);  //Get [JSONArray]
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);  //Get each subItem - [JSONObject]
					// TransType is read as an int and Share, Price and Charge as decimals.
					FundClientTransInfor transInfor = new FundClientTransInfor(
							JUtil.GetString(jsonObject, "CID"),
							JUtil.GetString(jsonObject, "TransTime"),
							JUtil.GetDecimal(jsonObject, "Share"),
		    				JUtil.GetDecimal(jsonObject, "Price"),
		    				JUtil.GetDecimal(jsonObject, "Charge"),
		    				JUtil.GetInt(jsonObject, "TransType"),
		    				JUtil.GetString(jsonObject, "Notes")
		    				);
					clientInfor.TransList.add(transInfor);
				}
			}
		} catch (JSONException e) {   
			e.printStackTrace();
		}
	}
	//Fund Client Data
	public void AddFundClientInfor(final ICallBack callBack, String name, String phone, String mobile, String qq, String msn, String email, String address){
		// The action is fixed to add; the local variable only feeds the string below.
		String action = "add";
		String post = "<req action=\""+action+"\" type=\"25\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r name=\""+escapeAttr(name)+"\" phone=\""+escapeAttr(phone)+"\" mobile=\""+escapeAttr(mobile)+"\"";
		post += " qq=\""+escapeAttr(qq)+"\" msn=\""+escapeAttr(msn)+"\" email=\""+escapeAttr(email)+"\"";
		post += " address=\""+escapeAttr(address)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void UpdateFundClientInfor(final ICallBack callBack, String id, String name, String phone, String mobile, String qq, String msn, String email, String address){
		String post = "<req action=\"update\" type=\"25\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		// Same attributes as AddFundClientInfor plus i for the client being replaced.
		post += "<dat><r i=\""+escapeAttr(id)+"\" name=\""+escapeAttr(name)+"\" phone=\""+escapeAttr(phone)+"\" mobile=\""+escapeAttr(mobile)+"\"";
		post += " qq=\""+escapeAttr(qq)+"\" msn=\""+escapeAttr(msn)+"\" email=\""+escapeAttr(email)+"\"";
		post += " address=\""+escapeAttr(address)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void DeleteFundClientInfor(final ICallBack callBack, String id){
		String post = "<req action=\"delete\" type=\"25\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" >";
		post += "<dat><r i=\""+escapeAttr(id)+"\" />";
		post += "</dat></req>";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if(!failed){
					if(!StrUtil.IsNullOrEmpty(response)){
					}
				}				
				callBack.execute(response, failed);
			}
		});
	}
	public void RetrieveClientListData(final ICallBack callBack){
		// The map is emptied before the request goes out, so clients disappear from ClientMap even
		// when the request fails, and the trade lists parseClientTransData filled go with them.
		mFundInfor.ClientMap.clear();  //Clear All Data First
		String post = "<req action=\"get\" type=\"25\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseFundClientList(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Reads a top-level array and puts each client into ClientMap under its CID, the key
	 * parseClientTransData later looks up; four more fields are set after the constructor, and the
	 * method returns true in every case.
	 */
	private Boolean parseFundClientList(String data){
		try{
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FundClientInfor clientInfor = new FundClientInfor(
		    				JUtil.GetString(jsonObject, "UID"),
		    				JUtil.GetString(jsonObject, "Name"),
		    				JUtil.GetString(jsonObject, "Phone"),
		    				JUtil.GetString(jsonObject, "Mobile"),
		    				JUtil.GetString(jsonObject, "QQ"),
		    				JUtil.GetString(jsonObject, "MSN"),
		    				JUtil.GetString(jsonObject, "Email"),
		    				JUtil.GetString(jsonObject, "Address"),
		    				JUtil.GetString(jsonObject, "Desc"),
		    				JUtil.GetDecimal(jsonObject, "Share"),
		    				JUtil.GetDecimal(jsonObject, "BuyMoney"),
		    				JUtil.GetBool(jsonObject, "IsMainUser")
		    				);
					clientInfor.AddDate = JUtil.GetString(jsonObject, "AddDate");
					clientInfor.IncRate = JUtil.GetDecimal(jsonObject, "IncRate");
					clientInfor.IncValue = JUtil.GetDecimal(jsonObject, "IncValue");
					clientInfor.MarketValue = JUtil.GetDecimal(jsonObject, "MarketValue");				
		    		mFundInfor.ClientMap.put(clientInfor.CID, clientInfor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/***********************************************************************
	 Fund Live Message
	***********************************************************************/
	public void RetrieveFundDailyNotes(final ICallBack callBack, final int curPage, int perPageNum){
		// Daily notes are paged like the report list, with type 27, and stored per page in
		// ArticleMap.
		String post = "<req action=\"get\" type=\"27\" uid=\""+mOwnerId+"\" fid=\""+mFid+"\" page=\""+curPage+"\" perpage=\""+perPageNum+"\" />";
		mAct.GetWebData(mDataCenterUrl, post, new ICallBack(){
			public void execute(String response, Boolean failed){
				if((!failed)&&(!StrUtil.IsNullOrEmpty(response))){
					parseFundDailyNotes(response, curPage);
					mAct.parsePageNum(response);
				}
				callBack.execute(response, failed);
			}
		});
	}
	/**
	 * Only ID, Title and AddTime are read from each item; the remaining ArticleInfor arguments are
	 * empty strings.
	 */
	private Boolean parseFundDailyNotes(String data, int curPage){
		List<ArticleInfor> articleList = new ArrayList<ArticleInfor>();
		try{
			JSONObject jsonRoot = new JSONObject(data); 
			JSONArray jsonArray = jsonRoot.getJSONArray("ItemList");
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		String aid = JUtil.GetString(jsonObject, "ID");
					articleList.add(new ArticleInfor(aid, 
		    				JUtil.GetString(jsonObject, "Title"), "", "",
		    				JUtil.GetString(jsonObject, "AddTime"), ""
		    				)
		    		);
				}
				mFundInfor.ArticleMap.put(Integer.toString(curPage), articleList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/***********************************************************************
	* JSON Data Format operation
	***********************************************************************/
	public void parseTransAssetData(String data){
		try{
			JSONObject jsonRoot = new JSONObject(data);
			int count = jsonRoot.length();
			if(count>0){
				Iterator<?> it = jsonRoot.keys();
				while (it.hasNext()) { //Iterate each parameter-set
					String key = it.next().toString();
					if(key.equalsIgnoreCase("OpenTransList")){
						JSONObject jsonTransObj = jsonRoot.getJSONObject(key);
						parseTransItemData(jsonTransObj);
					}else if(key.equalsIgnoreCase("TransSecList")){
						JSONArray jsonArray = jsonRoot.getJSONArray(key);
						parseTransSecData(jsonArray);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Text entry point: an empty object parses but stores nothing, not even TransItemInfor.
	 */
	public void parseTransItemData(String data){
		try{
			JSONObject jsonRoot = new JSONObject(data);
			int count = jsonRoot.length();
			if(count>0){
				parseTransItemData(jsonRoot);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseTransItemData(JSONObject jsonRoot){
		// The raw object is kept before the walk, so TransItemInfor is set even when a later key
		// fails.
		mFundInfor.TransItemInfor = jsonRoot;
		try{
			Iterator<?> it = jsonRoot.keys();
			 while (it.hasNext()) { //Iterate each parameter-set
				 // A fresh list per key; each key's value must be an array of trades saved under
				 // that same key, so keys saved before a failing key stay saved.
				 List<FundTransInfor> transList = new ArrayList<FundTransInfor>();
		         String key = it.next().toString();
				 JSONArray jsonArray = jsonRoot.getJSONArray(key);  //Get [JSONArray]
				 
				 int subItemNum = jsonArray.length();
				 for(int i=0, len=subItemNum;i<len;i++){			  
					 JSONObject jsonObject = jsonArray.getJSONObject(i);  //Get each subItem - [JSONObject]
					 FundTransInfor transInfor = ParseTransItemInfor(jsonObject);
					 transList.add(transInfor);
				 }
				 mFundInfor.SaveTransList(key, transList);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared by open-trade and history parsing: fifteen values go through the constructor and five
	 * more are set afterwards, each read through JUtil from its named field.
	 */
	private FundTransInfor ParseTransItemInfor(JSONObject jsonObject){
		String ticker = JUtil.GetString(jsonObject, "Ticker");
		FundTransInfor transInfor = new FundTransInfor(
    				JUtil.GetString(jsonObject, "ID"),
    				ticker,
    				JUtil.GetString(jsonObject, "TransDate"),
    				JUtil.GetInt(jsonObject, "TransType"),
    				JUtil.GetDecimal(jsonObject, "TransPrice"),
    				JUtil.GetDecimal(jsonObject, "CostPrice"),
    				JUtil.GetDecimal(jsonObject, "TransShare"),
    				JUtil.GetDecimal(jsonObject, "CurrentShare"),
    				JUtil.GetDecimal(jsonObject, "ShortPrice"),
    				JUtil.GetDecimal(jsonObject, "LongPrice"),
    				JUtil.GetDecimal(jsonObject, "IncBuyPrice"),
    				JUtil.GetString(jsonObject, "Alert"),
    				JUtil.GetString(jsonObject, "AlertLevel"),
    				JUtil.GetInt(jsonObject, "TermType"),
    				JUtil.GetInt(jsonObject, "SecType")
    				);
		transInfor.Name = JUtil.GetString(jsonObject, "Name");
		transInfor.PriceIncRate = JUtil.GetDecimal(jsonObject, "PriceIncRate");
		transInfor.CurPrice = JUtil.GetDecimal(jsonObject, "CurPrice");
		transInfor.ClosedPrice = JUtil.GetDecimal(jsonObject, "ClosedPrice");
		transInfor.CompleteTime = JUtil.GetString(jsonObject, "CompleteTime");
		return transInfor;
	}
	
	//TransSecData
	public void parseTransSecData(String data){
		try{
			JSONArray jsonArray = new JSONArray(data);
			parseTransSecData(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseTransSecData(JSONArray jsonArray){
		// The raw array is kept on TransSecInfor before the loop, so it is set even if an entry
		// fails to parse.
		mFundInfor.TransSecInfor = jsonArray;
		try{
			int count = jsonArray.length();
			if(count>0){
				for(int i=0, len=count;i<len;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);  //Get each subItem - [JSONObject]
					SecBaseInfor secInfor = new SecBaseInfor(
							JUtil.GetString(jsonObject, "Ticker"),
		    				JUtil.GetString(jsonObject, "Name"),
		    				JUtil.GetString(jsonObject, "BaseCurrency"),
		    				JUtil.GetInt(jsonObject, "SecType"),
		    				JUtil.GetDecimal(jsonObject, "Price"),
		    				JUtil.GetDecimal(jsonObject, "PriceIncRate")
		    				);
					// Each security is saved through App under its ticker, so a later entry with
					// the same ticker is passed with that same key.
					App.SaveSecBaseInfor(secInfor.Ticker, secInfor);
				}
			}
		} catch (JSONException e) {   
			e.printStackTrace();
		}
	}
}
