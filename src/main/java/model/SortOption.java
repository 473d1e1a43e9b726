package model;

/**
 * One entry of the sort-by spinner: its title and icon resource, 0 for none.
 */
public class SortOption {
    public String title;
    public int iconRes;

    public SortOption(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
