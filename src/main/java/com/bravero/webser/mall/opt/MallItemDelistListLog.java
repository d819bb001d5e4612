/*
 * One log entry for an item-level operation: the item id, a type code, the log id, the operator
 * uid, a free-text data payload and the creation time. The class holds values only.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

import java.util.Date;

public class MallItemDelistListLog implements Serializable {

		private Long numIId;
	    /**
	     * type is a String, so the codes must be compared as text, for example "6".equals(type),
	     * not as numbers.
	     */
	    private String type; //1:快速推荐 2:日常推荐 3:独家试用 4:大牌精选 5:达人同款 6:疑似下架
	    private Long id;
	    private Long optUid;
	    /**
	     * data is untyped text. Its format depends on whoever writes the log, and this class does
	     * not parse it.
	     */
	    private String data;
	    /**
	     * createTime holds a mutable java.util.Date reference exactly as passed in.
	     */
	    private Date createTime;
		public Long getNumIId() {
			return numIId;
		}
		public void setNumIId(Long numIId) {
			this.numIId = numIId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public Long getOptUid() {
			return optUid;
		}
		public void setOptUid(Long optUid) {
			this.optUid = optUid;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public Date getCreateTime() {
			return createTime;
		}
		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}

	    
}
