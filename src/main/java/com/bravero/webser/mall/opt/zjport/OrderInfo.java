/*
 * Models one order as a JAXB XML document. Four child parts are held and exposed through
 * getter/setter pairs: a sign block, an import head, a detail list and a purchaser. JAXB maps
 * these pairs as properties and writes them in the order fixed by @XmlType. No property depends on
 * another, so setters may be called in any order, and any part left null is left out of the XML.
 */
package com.bravero.webser.mall.opt.zjport;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With no name given, the root element name comes from the class name, which gives orderInfo.
 * propOrder makes the detail list come before the purchaser, whatever order the fields are
 * declared in. Each entry must match a property name, so renaming a getter or setter here means
 * updating this list too.
 */
@XmlRootElement
@XmlType(propOrder ={"jkfSign","jkfOrderImportHead","jkfOrderDetailList","jkfGoodsPurchaser"})
public class OrderInfo {

    private JkfSign jkfSign;

    private JkfOrderImportHead jkfOrderImportHead;

    private JkfGoodsPurchaser jkfGoodsPurchaser;

    private JkfOrderDetailList jkfOrderDetailList;

    public JkfSign getJkfSign() {
        return jkfSign;
    }
    // Putting this annotation on the setter still maps the jkfSign property, just as an annotation
    // on the getter would.
    @XmlElement
    public void setJkfSign(JkfSign jkfSign) {
        this.jkfSign = jkfSign;
    }

    public JkfOrderImportHead getJkfOrderImportHead() {
        return jkfOrderImportHead;
    }

    public void setJkfOrderImportHead(JkfOrderImportHead jkfOrderImportHead) {
        this.jkfOrderImportHead = jkfOrderImportHead;
    }

    public JkfGoodsPurchaser getJkfGoodsPurchaser() {
        return jkfGoodsPurchaser;
    }

    public void setJkfGoodsPurchaser(JkfGoodsPurchaser jkfGoodsPurchaser) {
        this.jkfGoodsPurchaser = jkfGoodsPurchaser;
    }

    public JkfOrderDetailList getJkfOrderDetailList() {
        return jkfOrderDetailList;
    }

    public void setJkfOrderDetailList(JkfOrderDetailList jkfOrderDetailList) {
        this.jkfOrderDetailList = jkfOrderDetailList;
    }
}
