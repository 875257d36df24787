/*
 * A plain data holder of public strings that stay null until the parser fills them; it has no
 * behaviour of its own.
 */
package unnamed;

/**
 * One item or banner of a station feed, as ContentParser reads it.
 */
public final class ContentItem {
    public String timestamp;
    public String contentId;
    public String type;
    public String artist;
    public String title;
    public String description;
    public String websiteUrl;
    public String imageUrl;
}
