package unnamed;

/**
 * Handler of a single-sign-on authorization through an installed Weibo client.
 */
public class SsoRequestHandler implements RequestHandler {
}
