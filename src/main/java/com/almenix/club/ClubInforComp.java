/*
 * Orders ClubInfor objects by the field that CompType selects: 0 puts the newest CreatedDate
 * first, 1 puts the larger MemberNum first, and 2 sorts Name ascending. A null argument or any
 * other CompType makes the pair compare as equal.
 */
package com.almenix.club;

import java.util.Comparator;

public class ClubInforComp implements Comparator<ClubInfor> {

	public int CompType = 0;

	public ClubInforComp(int comType) {
		CompType = comType;
	}

	@Override
	public int compare(ClubInfor c1, ClubInfor c2) {
		int flag = 0;
		if (c1 == null || c2 == null)
			return flag;
		if (CompType == 0) {
			flag = -c1.CreatedDate.compareTo(c2.CreatedDate);
		} else if (CompType == 1) {
			if (c1.MemberNum > c2.MemberNum)
				flag = 1;
			else if (c1.MemberNum == c2.MemberNum)
				flag = 0;
			else
				flag = -1;
			// The sign flip makes the order descending: with 30 and 12 members the flag goes from
			// 1 to -1, so the 30-member club sorts first.
			flag = -flag;
		} else if (CompType == 2) {
			flag = c1.Name.compareTo(c2.Name);
		}
		return flag;
	}
}
