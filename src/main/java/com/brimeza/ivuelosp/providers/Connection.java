package com.brimeza.ivuelosp.providers;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * Cliente HTTP compartido por todos los proveedores, creado en la primera llamada.
 */
public class Connection {

	private static HttpClient conn = null;

	public static synchronized HttpClient getConn() {
		if (conn == null) {
			// Several tasks share it at once: a pooled connection manager
			DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
			// Follow the system's proxy, as HttpURLConnection does
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			conn = client;
		}
		return conn;
	}
}
