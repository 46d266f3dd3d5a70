package com.lanlador.khudarji.models.product;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A saved search, stored locally with ActiveAndroid. The product id lives in p_id because
 * Model.getId() is the row id.
 */
@Table(name = "SearchProducts")
public class SearchProduct extends Model {

    @Column(name = "p_id")
    private int pId;

    @Column(name = "name")
    private String name;

    /**
     * Needed by ActiveAndroid to build query results.
     */
    public SearchProduct() {
        super();
    }

    public SearchProduct(int pId, String name) {
        super();
        this.pId = pId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
