package com.raldavik.sjlh.app.main.model;

/**
 * A plain holder of a count and a single Relation, filled only through its setters.
 */
public class ShopLandmarkRelation {

    private int numfound;
    private Relation doc;

    public Relation getDoc() {
        return doc;
    }

    public void setDoc(Relation doc) {
        this.doc = doc;
    }

    public int getNumfound() {
        return numfound;
    }

    public void setNumfound(int numfound) {
        this.numfound = numfound;
    }
}
