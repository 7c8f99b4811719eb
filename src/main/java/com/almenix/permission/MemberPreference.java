/*
 * A plain holder whose two lists MemberUtil.ParseUserPreference clears and refills, kept by
 * MemberInfor as its Preference.
 */
package com.almenix.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's latest accessed clubs and funds, newest first, as the data center's type 300 reply
 * gives them. The lists are final, so they are never null.
 */
public class MemberPreference {
	public final List<LatestAccessInfor> LatestClubs = new ArrayList<LatestAccessInfor>();
	public final List<LatestAccessInfor> LatestFunds = new ArrayList<LatestAccessInfor>();
}
