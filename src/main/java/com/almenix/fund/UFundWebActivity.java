/*
 * Backs a login-required fund management web screen. On creation it loads the current fund id and
 * that fund's info object from App, then builds a UFundRetriever over them, and any later
 * client-list refresh depends on that retriever. The environment counts as invalid while the fund
 * id is empty. The history URL helpers add uid, fid and optional from/to/type/cid query parameters
 * to a path, then pass the result through Env.ServerUrl.
 */
package com.almenix.fund;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

import java.util.List;

public class UFundWebActivity extends ReturnWebActivity {
	protected String mFid;
	protected UserFundInfor mFundInfor;
	protected UFundRetriever mDataRetriever;

	List<FundClientInfor> ClientList = null;
	List<String> ClientNameList = null;

	public UFundWebActivity() {
		super();

		mNeedLogin = true;
		mRedirectToLogin = true;
		mMainTitle = "基金管理";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview_fund, UFundWebActivity.class.getSimpleName(), this);
	}

	public String GetHomeUrl() {
		return null;
	}

	@Override
	protected void OnCreated() {
		super.OnCreated();

		InitFundInfor();

		// The retriever must be built after InitFundInfor so it gets the resolved fid and the same
		// fund info object. RefreshClientListData calls mDataRetriever, so calling it before
		// OnCreated would throw a NullPointerException.
		mDataRetriever = new UFundRetriever(this, mFid, mFundInfor);
	}

	@Override
	protected boolean EnvIsInvalid() {
		return StrUtil.IsNullOrEmpty(mFid);
	}

	public void InitFundInfor() {
		mFid = App.getCurFundId();
		mFundInfor = App.getFundInfor(mFid);
	}

	public void InitFundId() {
		// An intent "fid" takes priority, with the current fund from App as the fallback;
		// OnCreated uses InitFundInfor instead, which skips the intent.
		mFid = GetIntentValue("fid");
		if (StrUtil.IsNullOrEmpty(mFid))
			mFid = App.getCurFundId();
	}

	public void RefreshClientListData() {
		mDataRetriever.RetrieveClientListData(new ICallBack() {
			@Override
			public void execute(String response, Boolean failed) {
				// On failure the previous lists, possibly still null, are kept; on success both
				// are rebuilt from the fund info's client map.
				if (!failed) {
					ClientList = mFundInfor.GetClientList();
					ClientNameList = mFundInfor.GetClientNameList();
				}
			}
		});
	}

	public String GetFundHistoryUrl(String url) {
		// Null filters add no parameters, so only uid and fid appear in the query.
		return GetFundHistoryUrl(url, null, null, null);
	}

	public String GetFundHistoryUrl(String url, String from, String to, String type) {
		return Env.ServerUrl(FormatFundHistoryUrl(url, from, to, type, null));
	}

	public String GetFundHistoryUrl(String url, String from, String to, String type, String cid) {
		return Env.ServerUrl(FormatFundHistoryUrl(url, from, to, type, cid));
	}

	protected String FormatFundHistoryUrl(String url, String from, String to, String type, String cid) {
		// Example: url "h", from "1", type "b", to and cid empty gives
		// "h?uid=U&fid=F&from=1&type=b", where U is mUid and F is mFid; empty values are simply
		// skipped.
		String fmtUrl = url + "?uid=" + mUid + "&fid=" + mFid;

		if (!StrUtil.IsNullOrEmpty(from))
			fmtUrl += "&from=" + from;

		if (!StrUtil.IsNullOrEmpty(to))
			fmtUrl += "&to=" + to;

		if (!StrUtil.IsNullOrEmpty(type))
			fmtUrl += "&type=" + type;

		if (!StrUtil.IsNullOrEmpty(cid))
			fmtUrl += "&cid=" + cid;

		return fmtUrl;
	}
}
