/*
 * Serializable compensation registration state with private fields behind getters and setters. It
 * keeps a list of OptInfo entries, each pairing a long time value with a detail text.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CompensateState implements Serializable{
	
	private int status;//登记状态
	/**
	 * The amount is kept as a string, not a number.
	 */
	private String realAmount;
	/**
	 * Null until setOptInfoList is called, and the getter hands back the same list object.
	 */
	private ArrayList<OptInfo> optInfoList;
	private String statusDetail;
	private String rejectReason;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRealAmount() {
		return realAmount;
	}
	public void setRealAmount(String realAmount) {
		this.realAmount = realAmount;
	}
	public ArrayList<OptInfo> getOptInfoList() {
		return optInfoList;
	}
	public void setOptInfoList(ArrayList<OptInfo> optInfoList) {
		this.optInfoList = optInfoList;
	}
	public String getStatusDetail() {
		return statusDetail;
	}
	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}
	public String getRejectReason() {
		return rejectReason;
	}
	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
	
	/**
	 * Non-static inner class, so each OptInfo holds a reference to its CompensateState. For Java
	 * serialization to succeed, the enclosing object must be serializable too.
	 */
	public class OptInfo implements Serializable {

		/**
		 * Stored as a long number; it is not converted to a Date here.
		 */
		private long optTime;

		public long getOptTime() {
			return optTime;
		}

		public void setOptTime(long optTime) {
			this.optTime = optTime;
		}
		
		private String optDetail;

		public String getOptDetail() {
			return optDetail;
		}

		public void setOptDetail(String optDetail) {
			this.optDetail = optDetail;
		}
	}
}
