package se.lanteno.dynapp.cell.dynamic;

/**
 * A view that shows a coordinate.
 */
public interface PositionView {

	void setPosition(double latitude, double longitude);
}
