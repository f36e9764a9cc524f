/*
 * Stand-in for the JPush Android client (its TagAliasCallback), written for this project.
 * The answer to JPushInterface.setAliasAndTags: code 0 means the alias and tags were taken.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
