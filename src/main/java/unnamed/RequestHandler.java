package unnamed;

/**
 * What WeiboUtils keeps as the handler of the current authorization.
 */
public interface RequestHandler {
}
