/*
 * Carries four strings and a detailStar int, all fixed at construction, plus an optional ordered
 * list of id/message pairs built up through addDetail.
 */
package com.miraro.chatbot.model;

import java.util.ArrayList;
import java.util.List;

public class EvaluationInfo {
	
	/**
	 * One id/message pair; the no-arg constructor leaves msg null and id 0.
	 */
	public static class EvaluationDetail {
		public EvaluationDetail() {
			super();
		}
		public EvaluationDetail(int id, String msg) {
			super();
			this.id = id;
			this.msg = msg;
		}
		private int id;
		private String msg;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		
	}
	
	public EvaluationInfo(String tip, String disLike, String like, String newCov,
			int detailStar) {
		super();
		this.tip = tip;
		this.disLike = disLike;
		this.like = like;
		this.newCov = newCov;
		this.detailStar = detailStar;
	}
	/**
	 * Creates the list on first use, so getDetails returns null until addDetail or setDetails
	 * runs. Entries keep insertion order and duplicate ids are allowed. After setDetails,
	 * additions go into the caller's own list.
	 */
	public void addDetail(int id, String msg) {
		if (details == null) {
			details = new ArrayList<EvaluationInfo.EvaluationDetail>();
		}
		details.add(new EvaluationDetail(id, msg));
	}
	private String tip;
	private String disLike;
	private String like;
	private String newCov;
	private int detailStar;
	private List<EvaluationDetail> details;
	public int getDetailStar() {
		return detailStar;
	}
	public List<EvaluationDetail> getDetails() {
		return details;
	}
	public String getTip() {
		return tip;
	}
	public String getDisLike() {
		return disLike;
	}
	public String getLike() {
		return like;
	}
	public void setDetails(List<EvaluationDetail> details) {
		this.details = details;
	}
	
}
