/*
 * Holds a result with a numfound count and a single Relation document, whose relationType carries
 * the store-to-landmark relation described below. Both fields stay at their defaults, 0 and null,
 * until set.
 */
package com.raldavik.sjlh.app.main.model;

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

    /**
     * 门店与地标的关系；relationType <= 0 表示门店不服务该地标 ·
     */
    public static class Relation {
        private int relationType;

        public int getRelationType() {
            return relationType;
        }

        public void setRelationType(int relationType) {
            this.relationType = relationType;
        }
    }
}
