/*
 * Holds one recommended app together with its download record. GetAdd fills it from the server
 * list, UnloadDao from the database, and DownService updates it while the file downloads. It is
 * Serializable so whole lists can travel in broadcast extras, but the live handler is transient
 * and is lost on the way; FragmentFind therefore copies handlers from old objects onto reloaded
 * ones.
 */
package com.zalriren.mrhf.bean;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

//一个推荐应用及其下载记录
public class DownloadInfo implements Serializable {
	private String advId;
	private String id;
	private String flag;
	private String fileName;
	/**
	 * GetAdd sets this to the external storage root plus fileName plus ".apk".
	 */
	private String fileSavePath;
	private String downloadUrl;
	private String picUrl;
	private String prompt;
	private String prompturl;
	/**
	 * "1" downloading, "2" downloaded and waiting for install, "3" installed; FragmentFind sets it
	 * to null for a recommended app that has no record.
	 */
	private String itemState;
	private String time;
	/**
	 * Percentage from 0 to 100, computed in DownService as current * 100 / total.
	 */
	private long progress;
	private long current;
	/**
	 * Starts as the server's "size" field and is then replaced by the length reported during
	 * loading.
	 */
	private long total;
	/**
	 * DownService sets this true when a transfer starts and false only on failure, so true means a
	 * download is running.
	 */
	private boolean stop;
	private boolean start;
	private boolean firstload;
	private HttpHandler.State state;
	/**
	 * Transient, so it is not part of the serialized form and is null after the object crosses a
	 * broadcast.
	 */
	private transient HttpHandler<File> handler;

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getPrompturl() {
		return prompturl;
	}

	public void setPrompturl(String prompturl) {
		this.prompturl = prompturl;
	}

	public String getItemState() {
		return itemState;
	}

	public void setItemState(String itemState) {
		this.itemState = itemState;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isFirstload() {
		return firstload;
	}

	public void setFirstload(boolean firstload) {
		this.firstload = firstload;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
