package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a club's members from mClubInfor.ClientMap and splits them into joined members and pending
 * join requests by IsAttending. Data is fetched only when the cached map is empty, and each fill
 * rebuilds the adapter from that map. For managers, a tip bar counts the pending requests, and a
 * button switches the list to show them. Managers' context menus approve or refuse requests and
 * promote, demote or remove members. Each server action's callback fetches the list again on
 * success.
 */
public class ClubMemberListActivity extends ClubActivity {

	/**
	 * True while the list shows join requests. The context menu and the delete branch read it to
	 * decide which action a row's item means, so it must match the list on screen.
	 */
	boolean mIsAttending = false;

	public ClubMemberListActivity() {
		mSubTitle = "俱乐部成员";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_memberlist,
				ClubMemberListActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterListViewContextMenu(R.id.listview);
		Button btnView = (Button) findViewById(R.id.btn_apply);
		btnView.setOnClickListener(BtnViewRequestListener);
	}

	@Override
	protected Boolean NeedGetData() {
		// A non-empty cached member map means the screen can be drawn without a server call.
		Map<String, ClubUserInfor> list = mClubInfor.ClientMap;
		if (list != null && list.size() > 0)
			return false;
		else
			return true;
	}

	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillClubMemberList();
	}

	@Override
	public void RefreshData() {
		FillClubMemberList();
	}

	private void GetAndFillClubMemberList() {
		ICallBack cb = new ICallBack() {
			@Override
			public void execute(String result, Boolean errorFlag) {
				if (!errorFlag) {
					FillClubMemberList();
				} else {
					HandleFailedRetrievingAlert(errorFlag, "获取俱乐部成员列表失败",
							null);
				}
			}
		};
		RetrieveClubMemberList(cb, mCid);
	}

	private void FillClubMemberList() {
		// Every fill resets to the joined-members view, so after any action the list goes back to
		// members rather than requests.
		mIsAttending = false;
		List<Map<String, Object>> listData = getClubMemberList(mIsAttending);
		FillMemberList(listData);

		// For managers, the pending count is worked out separately. With 3 requests the bar is
		// shown reading "有3个加入申请待批准!", and with 0 it is hidden.
		if (mClubInfor.IsManager) {
			LinearLayout ly = (LinearLayout) this
					.findViewById(R.id.ly_tiptitle);
			TextView tv = (TextView) this.findViewById(R.id.tiptitle);
			listData = getClubMemberList(true);
			int num = 0;
			if (listData == null)
				num = 0;
			else
				num = listData.size();
			ly.setVisibility(num <= 0 ? View.GONE : View.VISIBLE);
			tv.setText("有" + num + "个加入申请待批准!");
		}
	}

	View.OnClickListener BtnViewRequestListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			FillRequestMemberList();
		}
	};

	/**
	 * Switching to requests hides the tip bar, because its count and button only apply to the
	 * member view.
	 */
	private void FillRequestMemberList() {
		mIsAttending = true;
		List<Map<String, Object>> listData = getClubMemberList(mIsAttending);
		FillMemberList(listData);
		((LinearLayout) this.findViewById(R.id.ly_tiptitle))
				.setVisibility(View.GONE);
	}

	private void FillMemberList(List<Map<String, Object>> listData) {
		TextView tvEmptyTip = (TextView) this.findViewById(R.id.emptytip);
		ListView lv = (ListView) this.findViewById(R.id.listview);

		boolean isValid = false;
		// Kept so that context-menu positions can be mapped back to the row's uid and title.
		mCurListData = listData;
		if (listData != null && listData.size() > 0)
			isValid = true;

		if (isValid) {
			int rid = R.layout.item_club_memberlist;
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listData,
					rid, new String[] { "img", "img2", "title", "uid",
							"attentdate", "email" }, new int[] { R.id.img,
							R.id.img2, R.id.title, R.id.uid, R.id.attentdate,
							R.id.email });

			// 添加并且显示
			lv.setTextFilterEnabled(true);
			lv.setAdapter(listItemAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView uidView = (TextView) view.findViewById(R.id.title);
					String uid = uidView.getText().toString();

				}
			});
		} else {
			// An empty list shows the empty-data tip instead of an adapter, and the old adapter is
			// left on the hidden list view.
			HandleDataEmptyTip("没有获取到成员列表", null);
		}
		UIUtil.ShowHideListView(lv, tvEmptyTip,
				R.string.emptytip_clubmemberarticle, isValid);
	}

	private List<Map<String, Object>> getClubMemberList(boolean isAttending) {
		List<Map<String, Object>> destList = new ArrayList<Map<String, Object>>();
		Map<String, ClubUserInfor> srcList = mClubInfor.ClientMap;
		for (Object objKey : srcList.keySet()) {
			ClubUserInfor infor = srcList.get(objKey);
			// The row is skipped when its IsAttending differs from the requested flag, so true
			// keeps only pending requests and false keeps only joined members.
			if (isAttending && !infor.IsAttending || !isAttending
					&& infor.IsAttending)
				continue;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", infor.UID);
			map.put("title", infor.Name);
			map.put("attentdate", infor.AttendDate);
			map.put("email", infor.Email);

			// The gender picks the main icon. Owner takes precedence over manager for the second
			// icon, and anyone else gets a blank icon so the rows stay aligned.
			map.put("img", infor.IsMale ? R.drawable.ic_boy_24
					: R.drawable.ic_girl_24);

			if (infor.IsOwner) {
				map.put("img2", R.drawable.ic_owner_16);
			} else {
				map.put("img2", infor.IsManager ? R.drawable.ic_manager_16 : R.drawable.ic_empty_16);
			}

			destList.add(map);
		}
		return destList;
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		// Builds a fresh list instead of extending the base menus, so only refresh and invite
		// appear.
		List<MenuItemDefine> menuList = new ArrayList<MenuItemDefine>();

		menuList.add(new MenuItemDefine(0,
				ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
		menuList.add(new MenuItemDefine(2,
				ITEM_NEW, 1, "邀请好友加入",
				R.drawable.ic_email_add_48));
		return menuList;
	}

	@Override
	protected boolean onMenuClicked(int featureId) {
		switch (featureId) {
		// The invite dialog receives the club id under the "cid" key.
		case ITEM_NEW: {
			Intent intent = new Intent();
			intent.setClass(mContext, ClubSendRequestDlg.class);
			Bundle b = new Bundle();
			b.putString("cid", mCid);
			intent.putExtras(b);
			startActivity(intent);
		}
			break;
		}

		return super.onMenuClicked(featureId);
	}

	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Non-managers, or a screen with no list data yet, get no context menu at all.
		if (mCurListData == null || !mClubInfor.IsManager)
			return;

		// Request rows get approve (104) and refuse. Refuse shares the ITEM_DELETE id with member
		// removal.
		if (mIsAttending) {
			menu.add(Menu.NONE, 104, Menu.NONE, "批准加入");
			menu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, "拒绝加入");
		} else {
			int position = GetAdapterContextMenuPos(menuInfo);
			String uid = mCurListData.get(position).get("uid").toString();
			ClubUserInfor infor = mClubInfor.GetClubUserInfor(uid);
			// The owner's row gets no menu. A member missing from the club's user map still gets
			// the remove entry, but no manager toggle.
			if (infor != null && infor.IsOwner)
				return;

			if (infor != null) {
				// Id 2 removes manager rights and id 3 grants them, matching the cases in
				// onContextItemSelected.
				if (infor.IsManager)
					menu.add(Menu.NONE, 2,
							Menu.NONE, "取消管理员");
				else
					menu.add(Menu.NONE, 3,
							Menu.NONE, "设为管理员");
			}
			menu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, "请出俱乐部");
		}
	}

	/**
	 * Shared by approve and refuse: on success the member list is fetched again, and on failure a
	 * generic failure tip is shown.
	 */
	ICallBack cbRetrieving = new ICallBack() {
		@Override
		public void execute(String result, Boolean errorFlag) {
			if (!errorFlag) {
				RetrieveAndRefreshData();
			} else {
				HandleFailedTip(errorFlag, "操作失败", null);
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position indexes mCurListData, which was set by the last fill, so it refers to the
		// list currently shown.
		int position = GetAdapterContextMenuPos(item.getMenuInfo());
		Map<String, Object> dataItem = mCurListData.get(position);

		// 读取uid
		String selItemId = dataItem.get("uid").toString();
		// 读取标题
		String selItemTitle = dataItem.get("title").toString();

		switch (item.getItemId()) {
		case 104: {
			AdmitClubRequest(cbRetrieving, mCid, selItemId);
		}
			break;
		case ITEM_DELETE: {
			// The server call happens only inside the callback given to DeleteItemById.
			// mIsAttending is read at that moment to choose between refusing a request and
			// removing a member.
			DeleteItemById(selItemId, selItemTitle, new ICallBack() {
				@Override
				public void execute(String result, Boolean errorFlag) {
					if (mIsAttending)
						RefuseClubRequest(cbRetrieving, mCid, selItemId);
					else
						RemoveClubMemberList(new ICallBack() {
							@Override
							public void execute(String result, Boolean errorFlag) {
								if (!errorFlag) {
									RetrieveAndRefreshData();
								} else {
									HandleFailedTip(errorFlag, "删除俱乐部成员失败",
											null);
								}
								// The progress dialog is hidden whether removal succeeded or
								// failed.
								HideProgressDlg();
							}
						}, mCid, selItemId);
				}
			});
		}
			break;
		case 3: {
			ICallBack cbSetMgr = new ICallBack() {
				@Override
				public void execute(String result, Boolean errorFlag) {
					if (!errorFlag) {
						RetrieveAndRefreshData();
					} else {
						HandleFailedTip(errorFlag, "操作失败", null);
					}
				}
			};
			// Case 3 grants manager rights and case 2 below revokes them. Both refetch the list on
			// success.
			SetMemberAsManager(cbSetMgr, mCid, selItemId, true);
		}
			break;
		case 2: {
			ICallBack cbSetMgr = new ICallBack() {
				@Override
				public void execute(String result, Boolean errorFlag) {
					if (!errorFlag) {
						RetrieveAndRefreshData();
					} else {
						HandleFailedTip(errorFlag, "操作失败", null);
					}
				}
			};
			SetMemberAsManager(cbSetMgr, mCid, selItemId, false);
		}
			break;
		}
		return super.onContextItemSelected(item);
	}
}
