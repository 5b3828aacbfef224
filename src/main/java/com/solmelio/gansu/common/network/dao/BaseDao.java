/*
 * Gives data-access classes a context that carries a NetworkClient. The lookup key is
 * NetworkClient's fully qualified class name, which NetworkUtils passes to getSystemService to get
 * the client back.
 */
package com.solmelio.gansu.common.network.dao;

import android.content.Context;
import android.content.ContextWrapper;

import com.solmelio.gansu.common.network.http.NetworkClient;

// The context it keeps hands the client on to each NetworkUtils made with it.
public class BaseDao {
    protected final Context context;

    public BaseDao(Context context, NetworkClient client) {
        this.context = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                // Any other service name falls through to the wrapped context, so ordinary Android
                // lookups still work.
                return NetworkClient.class.getName().equals(name) ? client : super.getSystemService(name);
            }
        };
    }
}
