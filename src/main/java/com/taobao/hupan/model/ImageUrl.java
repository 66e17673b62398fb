/*
 * Pairs a local image path or URL with its server URL. After the no-argument constructor both stay
 * null until set.
 */
package com.taobao.hupan.model;

import java.io.Serializable;

public class ImageUrl implements Serializable{
    private String lcoalUrl;
    
    private String serverUrl;

    public ImageUrl(){
        
    }
    
    /**
     * Stores both strings as given, with no null or format checks.
     */
    public ImageUrl(String lcoalUrl, String serverUrl) {
        super();
        this.lcoalUrl = lcoalUrl;
        this.serverUrl = serverUrl;
    }

    public String getLcoalUrl() {
        return lcoalUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setLcoalUrl(String lcoalUrl) {
        this.lcoalUrl = lcoalUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
    
}
