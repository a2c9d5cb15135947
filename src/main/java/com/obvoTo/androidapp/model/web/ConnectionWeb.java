package com.obvoTo.androidapp.model.web;

/** A stored server connection: a web ("speedyfs") server or a MAC. */
public class ConnectionWeb {
    private final String connId;
    private final String connName;
    private final String baseUrl;
    private final String serverName;

    public ConnectionWeb(String connId, String connName, String baseUrl, String serverName) {
        this.connId = connId;
        this.connName = connName;
        this.baseUrl = baseUrl;
        this.serverName = serverName;
    }

    public String getConnId() {
        return connId;
    }

    public String getConnName() {
        return connName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getServerName() {
        return serverName;
    }
}
