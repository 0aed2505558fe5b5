/*
 * Contract for list rows that store the position they currently show.
 */
package net.cybelio.android.panel.view;

public interface ListItem {
    public int getPosition();

    public void setPosition(int position);
}
