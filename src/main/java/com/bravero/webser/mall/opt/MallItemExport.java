/*
 * Flat row of item data for export: the supplier, three category levels, title, prices, stock,
 * post and view traffic, and two conversion rates. Every field is boxed and starts null, so export
 * code must handle missing values. It does not implement Serializable.
 */
package com.bravero.webser.mall.opt;

public class MallItemExport {
	
	private String providerName; //供应商名称
	private Long   numIId;//商品id
	private String firstName; //一级类别
	private String secondName;//二级类别
	private String thirdName; //三级类别
	private String title;//商品名称
    /**
     * purchase and price are in fen (hundredths of a yuan). For example 1999 means 19.99, so
     * divide by 100 when formatting.
     */
    private Long purchase;       //采购价  单位为分
    private Long price;           //活动售价  单位为分
    /**
     * quantity is warehouse stock minus frozen stock as worked out by the caller. For example 100
     * in the warehouse with 20 frozen gives 80.
     */
    private Integer quantity;  //商品有效库存(仓库数-冻结数)
    private Long  postNum; //帖子数
    private Long  postViewUv; //帖子浏览量
    private Long  postSaleVol;  //帖子成交量
   
   
    private Long  viewUv; //商品帖子浏览量
    private Long  clickUv; // 团点击量
   
    /**
     * takeRates and clickRates are not computed here. The filler sets them, for example from
     * postSaleVol and clickUv over viewUv, and has to handle a zero denominator itself.
     */
    private Float  takeRates; // 商品帖成交转化率
    private Float  clickRates; // 商品帖点击转化率
    
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public Long getNumIId() {
		return numIId;
	}
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getSecondName() {
		return secondName;
	}
	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}
	public String getThirdName() {
		return thirdName;
	}
	public void setThirdName(String thirdName) {
		this.thirdName = thirdName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Long getPurchase() {
		return purchase;
	}
	public void setPurchase(Long purchase) {
		this.purchase = purchase;
	}
	public Long getPrice() {
		return price;
	}
	public void setPrice(Long price) {
		this.price = price;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Long getPostNum() {
		return postNum;
	}
	public void setPostNum(Long postNum) {
		this.postNum = postNum;
	}
	public Long getPostViewUv() {
		return postViewUv;
	}
	public void setPostViewUv(Long postViewUv) {
		this.postViewUv = postViewUv;
	}
	public Long getPostSaleVol() {
		return postSaleVol;
	}
	public void setPostSaleVol(Long postSaleVol) {
		this.postSaleVol = postSaleVol;
	}
	
	public Long getViewUv() {
		return viewUv;
	}
	public void setViewUv(Long viewUv) {
		this.viewUv = viewUv;
	}
	public Long getClickUv() {
		return clickUv;
	}
	public void setClickUv(Long clickUv) {
		this.clickUv = clickUv;
	}
	public Float getTakeRates() {
		return takeRates;
	}
	public void setTakeRates(Float takeRates) {
		this.takeRates = takeRates;
	}
	public Float getClickRates() {
		return clickRates;
	}
	public void setClickRates(Float clickRates) {
		this.clickRates = clickRates;
	}
    

}
