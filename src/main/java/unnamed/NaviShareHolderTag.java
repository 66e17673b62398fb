package unnamed;

/**
 * Only the parameter type that selects NaviShareViewHolder's public constructor; callers pass null.
 */
public class NaviShareHolderTag {
}
