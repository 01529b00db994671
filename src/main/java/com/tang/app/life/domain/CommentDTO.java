/*
 * Serializable bean for one comment: the user's name and header picture, the time text and the
 * content. times is kept as the raw string, with no date parsing.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class CommentDTO implements Serializable {
	private String user_name;
	private String times;
	private String content;
	private String header;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
