package com.obvoTo.androidapp.model.web;

/** A stored server connection: a web ("speedyfs") server or a MAC. */
public class ConnectionWeb {
    private String connId;
    private String connName;
    private String baseUrl;
    private String serverName;

    public ConnectionWeb() {
    }

    public ConnectionWeb(String connId, String connName, String baseUrl, String serverName) {
        this.connId = connId;
        this.connName = connName;
        this.baseUrl = baseUrl;
        this.serverName = serverName;
    }

    public String getConnId() {
        return connId;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
