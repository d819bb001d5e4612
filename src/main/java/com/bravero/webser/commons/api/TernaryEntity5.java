/*
 * Generic holder for five independently typed values named model, key, name, visit and click, each
 * with a plain getter and setter. The create factory returns an empty instance, with every field
 * null, whose type arguments are inferred from the assignment target.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;

public class TernaryEntity5<M, K, N, V, C> implements Serializable {
    private M model;
    private K key;
    private N name;
    private V visit;
    private C click;

    public M getModel() {
        return model;
    }

    public void setModel(M model) {
        this.model = model;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public N getName() {
        return name;
    }

    public void setName(N name) {
        this.name = name;
    }

    public V getVisit() {
        return visit;
    }

    public void setVisit(V visit) {
        this.visit = visit;
    }

    public C getClick() {
        return click;
    }

    public void setClick(C click) {
        this.click = click;
    }

    /**
     * Saves writing five type arguments: TernaryEntity5<String, String, String, Long, Long> e =
     * TernaryEntity5.create() infers all five from the target type.
     */
    public static <M, K, N, V, C> TernaryEntity5<M, K, N, V, C> create(){
        return new TernaryEntity5<M, K, N, V, C>();
    }
}
