package unnamed;

/**
 * Only the parameter type that selects GridItemViewHolder's public constructor; callers pass null.
 */
public class GridItemHolderTag {
}
