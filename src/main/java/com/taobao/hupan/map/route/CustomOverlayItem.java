/*
 * Map overlay item that also carries an image URL for the custom views. It also carries a long id,
 * which the custom overlay uses as the key of its balloon and head views.
 */
package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class CustomOverlayItem extends OverlayItem{
    protected String mImageURL;
    //userID为悬浮框ID
    protected long mUserID;

    
    public CustomOverlayItem(GeoPoint point, String title, String snippet, long ovlId, String mImageURL) {
        super(point, title, snippet);
        this.mImageURL = mImageURL;
        this.mUserID = ovlId;
    }

    
    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String Url) {
        this.mImageURL = Url;
    }
    public long getUserID() {
        return mUserID;
    }

    public void setUserID(long newID) {
        this.mUserID = newID;
    }
}
