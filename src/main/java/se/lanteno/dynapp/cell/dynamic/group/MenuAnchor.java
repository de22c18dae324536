package se.lanteno.dynapp.cell.dynamic.group;

/**
 * A view that opens a context menu of the stored width (px).
 */
public interface MenuAnchor {

	void setMenuWidth(int menuWidth);

	int getMenuWidth();
}
