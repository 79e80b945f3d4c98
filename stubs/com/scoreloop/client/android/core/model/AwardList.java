// Stand-in for the social client library's AwardList (the real library is not available).
package com.scoreloop.client.android.core.model;

import java.util.List;

public class AwardList {
	public List getAwards() {
		return Server.awards();
	}
}
