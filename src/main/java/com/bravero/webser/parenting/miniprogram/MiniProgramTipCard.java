/*
 * Carries a tip card's text, source, tip id, background and bid, on top of the fields
 * MiniProgramBaseCard supplies. Each field is a nullable boxed or String value. Its setter stores
 * the value and its getter returns it unchanged, with no checks and no derived values.
 */
package com.bravero.webser.parenting.miniprogram;

public class MiniProgramTipCard extends MiniProgramBaseCard {
    private String greetings;
    private String content;
    private String source;
    private Long tipId;

    private String background;

    private Long bid;

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
