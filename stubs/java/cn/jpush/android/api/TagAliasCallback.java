// Stand-in for the JPush SDK: the answer to setting push tags/alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 means the tags/alias were set. */
	void gotResult(int code, String alias, Set<String> tags);
}
