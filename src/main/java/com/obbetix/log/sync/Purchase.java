package com.obbetix.log.sync;

/**
 * One purchase the user owns: the product id and its item type.
 */
public class Purchase {
    private final String id;
    private final String group;

    Purchase(String id, String group) {
        this.id = id;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }
}
