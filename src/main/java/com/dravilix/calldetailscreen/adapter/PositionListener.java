/*
 * Callback through which a selected position is reported as an int.
 */
package com.dravilix.calldetailscreen.adapter;

public interface PositionListener {

    public void onSelected(int selected);

}
