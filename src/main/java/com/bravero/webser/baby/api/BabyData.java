/*
 * Profile of one baby, also holding the current viewer's relation to it: identity and body
 * measurements, images, guardian flag, relationship, secret, right, reminder and registration
 * dates, counters and type or order codes. Every field is a nullable wrapper or reference, with
 * plain getters and setters and no checks or derived values. A few accessors break the usual bean
 * naming (getBID, isGuardian, getpCareVisible), and that affects how reflection-based tools name
 * the properties.
 */
package com.bravero.webser.baby.api;

import com.bravero.webser.base.BaseObject;

import java.util.Date;

public class BabyData extends BaseObject {

	/**
	 * The fixed ID keeps serialized BabyData compatible across recompiles as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 4288886875543042612L;

	/**
	 * Exposed only through getBID/setBID, so JavaBeans introspection names this property "BID",
	 * not "bid": when the first two letters after get are capitals, decapitalizing leaves the name
	 * unchanged.
	 */
	private Long bid;

	private String nickName;
	/**
	 * Like the other Date fields, it is stored and returned by reference, with no copy made.
	 */
	private Date birthday;
	private String gender;
	private Integer height;
	private Integer weight;
	/**
	 * Integer code with no range check in this class; null means it was never set.
	 */
	private Integer blood;
	
	// relative basic data
	private String avatar;
	private String defAvatar;
	private String cover;
	/**
	 * Nullable Boolean, so isGuardian can return null, and callers that unbox it must check for
	 * null first. The JavaBeans is-prefix rule covers only primitive boolean, so bean tools may
	 * not list this getter.
	 */
	private Boolean guardian;
	private Integer relationship;
	/**
	 * Kept as a plain String and returned as it is, with no masking or hashing here.
	 */
	private String secret;
	
	/**
	 * Its accessors are final, so a subclass cannot change how this value is read or written.
	 */
	private Integer right;
	private Long creator;
	
	// vaccine reminder time
	private Date vaccTime;
	
	// growth reminder time
	private Date growthTime;
	
	// baby registration time
	private Date regTime;
	
	//baby edc time
	private Date edcTime;
	
	/**
	 * Both counters are set from outside; nothing here counts activities or relatives.
	 */
	private Integer actiNum;
	private Integer relativesNum;

	//金豆数量
	private Integer beans;

    //宝宝类型
    private Integer babyType;

    //宝宝档案可见性
    private String pCareVisible;
    
    /**
     * Ordering value with no uniqueness or range check in this class.
     */
    private Integer babyOrder;


	public void setBID(Long bid) {
		this.bid = bid;
	}
	public Long getBID() {
		return this.bid;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getNickName() {
		return this.nickName;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public Date getBirthday() {
		return this.birthday;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getGender() {
		return this.gender;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}
	public Integer getHeight() {
		return this.height;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	public Integer getWeight() {
		return this.weight;
	}
	public void setRelativesNum(Integer relativesNum) {
		this.relativesNum = relativesNum;
	}
	public Integer getRelativesNum() {
		return this.relativesNum;
	}
	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}
	public Date getRegTime() {
		return this.regTime;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return this.avatar;
	}
	public void setGuardian(Boolean guardian) {
		this.guardian = guardian;
	}
	/**
	 * Returns the wrapper unchanged, which may be null.
	 */
	public Boolean isGuardian() {
		return this.guardian;
	}
	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}
	public Integer getRelationship() {
		return this.relationship;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setVaccTime(Date vaccTime) {
		this.vaccTime = vaccTime;
	}
	public Date getVaccTime() {
		return this.vaccTime;
	}
	public void setBeans(Integer beans) {
		this.beans = beans;
	}
	public Integer getBeans() {
		return this.beans;
	}
	/**
	 * Final accessor; overriding it in a subclass fails to compile.
	 */
	public final Integer getRight() {
		return right;
	}
	public final void setRight(Integer right) {
		this.right = right;
	}
	public void setCreator(Long creator) {
		this.creator = creator;
	}
	public Long getCreator() {
		return creator;
	}
	public void setEdcTime(Date edcTime) {
		this.edcTime = edcTime;
	}
	public Date getEdcTime() {
		return this.edcTime;
	}
	public Integer getBabyType() {
		return babyType;
	}
	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}
	/**
	 * After "get" comes a lowercase "p", so introspection yields the property name "pCareVisible",
	 * matching the field.
	 */
	public String getpCareVisible() {
		return pCareVisible;
	}
	public void setpCareVisible(String pCareVisible) {
		this.pCareVisible = pCareVisible;
	}
	public String getDefAvatar() {
		return defAvatar;
	}
	public void setDefAvatar(String defAvatar) {
		this.defAvatar = defAvatar;
	}
	public Date getGrowthTime() {
		return growthTime;
	}
	public void setGrowthTime(Date growthTime) {
		this.growthTime = growthTime;
	}
	public Integer getActiNum() {
		return actiNum;
	}
	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}
	public Integer getBlood() {
		return blood;
	}
	public void setBlood(Integer blood) {
		this.blood = blood;
	}
	public Integer getBabyOrder() {
		return babyOrder;
	}
	public void setBabyOrder(Integer babyOrder) {
		this.babyOrder = babyOrder;
	}
}
