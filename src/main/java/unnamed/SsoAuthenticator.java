package unnamed;

/**
 * Set as the handler when an authorization starts; single sign-on is never tried
 * (WeiboAuthManager.trySsoAuthorize), so it has nothing to do.
 */
public class SsoAuthenticator extends SsoRequestHandler {
}
