/*
 * Text fields, image path and identifier that an item exposes for display.
 */
package net.bravatec.interace;

public interface DataProvider {

    public String getTitle();

    public String getSubTitle();

    public String getDescription();

    public String getImagePath();

    public String getId();
}
