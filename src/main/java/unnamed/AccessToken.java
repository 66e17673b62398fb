/*
 * Holds an OAuth access token string and its expiry as an absolute time in milliseconds. An expiry
 * of 0 means no expiry was set.
 */
package unnamed;

public class AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime = 0;
    private String refreshToken = "";
    protected String secret = "";
    protected String scopes[] = null;

    public AccessToken() {
    }

    public AccessToken(String token, String secret){
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setExpiresTime(long curTime) {
        this.expiresTime = curTime;
    }

    /**
     * Turns a count of seconds into an absolute deadline: "3600" gives now plus 3,600,000 ms. Null
     * or "0" leaves the previous expiry, which is 0 by default.
     */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.equals("0")) {
            setExpiresTime(System.currentTimeMillis() + Integer.parseInt(expiresIn) * 1000L);
        }
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
