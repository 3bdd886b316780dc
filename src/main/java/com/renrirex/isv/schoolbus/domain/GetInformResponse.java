/*
 * Unlike most beans here, these fields have no explicit defaults: count is 0 and msgs is null
 * until they are set, so a reply without msgs leaves it null.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The informService reply: the messages for the user's line.
 */
public class GetInformResponse {
	private int count;
	private String[] msgs;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String[] getMsgs() {
		return msgs;
	}

	public void setMsgs(String[] msgs) {
		this.msgs = msgs;
	}
}
