/*
 * Names one group header in the download list; toString returns that name for adapters that show
 * the object as text.
 */
package com.zalriren.mrhf.bean;

//下载列表的一组，toString给出组名
public class FriendGroupBean {
	private String name;

	public FriendGroupBean(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
