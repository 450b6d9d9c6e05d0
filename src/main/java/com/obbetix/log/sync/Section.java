package com.obbetix.log.sync;

/**
 * The details of one product of the store, keyed by its product id.
 */
public class Section {
    private final String id;

    Section(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
