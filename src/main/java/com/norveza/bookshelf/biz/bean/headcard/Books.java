/*
 * Holder for one string stored under the field name $ref; LiteNewShelfCardBook keeps a list of
 * these.
 */
package com.norveza.bookshelf.biz.bean.headcard;

public class Books {

    private String $ref;

    public void set$ref(String $ref) {
        this.$ref = $ref;
    }

    public String get$ref() {
        return this.$ref;
    }
}
