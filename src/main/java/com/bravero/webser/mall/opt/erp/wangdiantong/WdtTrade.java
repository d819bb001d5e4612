/*
 * Carries one trade: its identifiers and status codes, buyer and payment details, receiver address
 * and contact fields, money amounts, and a nested list of WdtOrder lines. Every field is a plain
 * property with a getter and a setter, and no method checks or converts a value, so whatever is
 * set is returned unchanged. The accessors keep the snake_case field names, which makes those
 * names the bean property names. Because no field has a default, any field that is not set reads
 * back as null.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.util.List;

public class WdtTrade {
    private String tid;
    /**
     * The three status and term codes are boxed Integers, so each can be null; unboxing a null
     * into an int throws NullPointerException.
     */
    private Integer trade_status;
    private Integer pay_status;
    private Integer delivery_term;
    /**
     * Both times are kept as unparsed strings, and no format is checked here, so any parsing into
     * dates happens outside this class.
     */
    private String trade_time;
    private String pay_time;
    private String buyer_nick;
    private String buyer_email;
    private String pay_id;
    private String pay_account;
    /**
     * The receiver fields hold the address one part at a time (name, province, city, district,
     * street address) and then the contact numbers and zip code, each as free text.
     */
    private String receiver_name;
    private String receiver_province;
    private String receiver_city;
    private String receiver_district;
    private String receiver_address;
    private String receiver_mobile;
    private String reveiver_telno;
    private String receiver_zip;
    private String logistype;
    /**
     * All money values here (post_amount, other_amount, paid, cod_amount, ext_cod_fee) are
     * Strings, not numbers. Code that adds or compares them has to parse them first and has to
     * handle null or non-numeric text.
     */
    private String post_amount;
    private String other_amount;
    private String paid;
    /**
     * The nested order lines of this trade; the getter returns the list as stored, so changes made
     * through it also change this trade.
     */
    private List<WdtOrder> order_list;
    private String cod_amount;
    private String ext_cod_fee;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public Integer getTrade_status() {
        return trade_status;
    }

    public void setTrade_status(Integer trade_status) {
        this.trade_status = trade_status;
    }

    public Integer getPay_status() {
        return pay_status;
    }

    public void setPay_status(Integer pay_status) {
        this.pay_status = pay_status;
    }

    public Integer getDelivery_term() {
        return delivery_term;
    }

    public void setDelivery_term(Integer delivery_term) {
        this.delivery_term = delivery_term;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getBuyer_nick() {
        return buyer_nick;
    }

    public void setBuyer_nick(String buyer_nick) {
        this.buyer_nick = buyer_nick;
    }

    public String getBuyer_email() {
        return buyer_email;
    }

    public void setBuyer_email(String buyer_email) {
        this.buyer_email = buyer_email;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getPay_account() {
        return pay_account;
    }

    public void setPay_account(String pay_account) {
        this.pay_account = pay_account;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_province() {
        return receiver_province;
    }

    public void setReceiver_province(String receiver_province) {
        this.receiver_province = receiver_province;
    }

    public String getReceiver_city() {
        return receiver_city;
    }

    public void setReceiver_city(String receiver_city) {
        this.receiver_city = receiver_city;
    }

    public String getReceiver_district() {
        return receiver_district;
    }

    public void setReceiver_district(String receiver_district) {
        this.receiver_district = receiver_district;
    }

    public String getReceiver_address() {
        return receiver_address;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    /**
     * The accessor pair keeps the field's spelling, so the bean property is reveiver_telno; any
     * code or mapping that reads this value has to use that exact name.
     */
    public String getReveiver_telno() {
        return reveiver_telno;
    }

    public void setReveiver_telno(String reveiver_telno) {
        this.reveiver_telno = reveiver_telno;
    }

    public String getReceiver_zip() {
        return receiver_zip;
    }

    public void setReceiver_zip(String receiver_zip) {
        this.receiver_zip = receiver_zip;
    }

    public String getLogistype() {
        return logistype;
    }

    public void setLogistype(String logistype) {
        this.logistype = logistype;
    }

    public String getPost_amount() {
        return post_amount;
    }

    public void setPost_amount(String post_amount) {
        this.post_amount = post_amount;
    }

    public String getOther_amount() {
        return other_amount;
    }

    public void setOther_amount(String other_amount) {
        this.other_amount = other_amount;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public List<WdtOrder> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(List<WdtOrder> order_list) {
        this.order_list = order_list;
    }

    public String getCod_amount() {
        return cod_amount;
    }

    public void setCod_amount(String cod_amount) {
        this.cod_amount = cod_amount;
    }

    public String getExt_cod_fee() {
        return ext_cod_fee;
    }

    public void setExt_cod_fee(String ext_cod_fee) {
        this.ext_cod_fee = ext_cod_fee;
    }
}
