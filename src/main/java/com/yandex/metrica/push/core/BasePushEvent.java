package com.yandex.metrica.push.core;

import java.util.Map;

/**
 * A push event of one type, with no custom id and no parameters.
 */
public abstract class BasePushEvent implements PushEvent {

    private final int type;

    BasePushEvent(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getCustomId() {
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
}
