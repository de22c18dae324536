package se.lanteno.dynapp.cell;

/**
 * A weather row that shows temperatures in the unit it is given ("celsius" or "fahrenheit").
 */
public interface WeatherCell {

	void setTempUnits(String tempUnits);
}
