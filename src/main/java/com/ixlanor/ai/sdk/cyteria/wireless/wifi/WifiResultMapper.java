/*
 * Implements Kotlin's Function1 for three mappings chosen by kind, with owner and argument
 * captured at construction and p0 supplied on each call. Kind 0 forwards to
 * WifiConnectorCompat.onCompletion, with owner as a Function1, argument as a WifiResult and p0 as
 * a Throwable. Any other kind turns a Resource holding a List into a Resource whose value pairs
 * that list with the captured Map, and keeps the loading and error states.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import java.util.List;
import java.util.Map;

import entries.EntriesMapper;
import items.ItemsMapper;
import kotlin.jvm.functions.Function1;
import app.billing.Resource;

public final class WifiResultMapper implements Function1 {
    // selects which mapping invoke() performs
    public final int kind;
    public final Object owner;
    public final Object argument;

    public WifiResultMapper(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object invoke(Object p0) {
        switch (kind) {
            case 0:
                return WifiConnectorCompat.onCompletion((Function1) owner, (WifiResult) argument, (Throwable) p0);
            case 1: {
                Map map = (Map) argument;
                Resource resource = (Resource) p0;
                Resource mapped;
                // On success, the list from resource.data and the captured map go into a new
                // ItemsMapper.Mapped, which Resource.success wraps.
                if (resource.isSuccess()) {
                    List list = (List) resource.data;
                    ItemsMapper.Mapped value = new ItemsMapper.Mapped(0);
                    value.list = list;
                    value.map = map;
                    mapped = Resource.success(value);
                } else if (resource.loading) {
                    mapped = new Resource<>();
                } else {
                    Throwable error = resource.error;
                    mapped = new Resource<>(0);
                    mapped.error = error;
                }
                return mapped;
            }
            // The same three-way mapping as kind 1, but the success value is an
            // EntriesMapper.Mapped. Kind 2 and every other unmatched value reach this branch.
            default: {
                Map map = (Map) argument;
                Resource resource = (Resource) p0;
                Resource mapped;
                if (resource.isSuccess()) {
                    List list = (List) resource.data;
                    EntriesMapper.Mapped value = new EntriesMapper.Mapped(0);
                    value.list = list;
                    value.map = map;
                    mapped = Resource.success(value);
                } else if (resource.loading) {
                    mapped = new Resource<>();
                } else {
                    Throwable error = resource.error;
                    mapped = new Resource<>(0);
                    mapped.error = error;
                }
                return mapped;
            }
        }
    }
}
