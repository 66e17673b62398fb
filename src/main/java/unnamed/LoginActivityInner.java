package unnamed;

/**
 * Only the parameter type that selects NetworkErrorRunnable's public constructor; callers pass null.
 */
public class LoginActivityInner {
}
