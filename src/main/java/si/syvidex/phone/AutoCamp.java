/*
 * Plain data holder: public fields for a camp's id, coordinates, contact details and opening
 * period.
 */
package si.syvidex.phone;

/**
 * Object representing a Camp.
 */
public class AutoCamp {

    public int ID;
    public double Lat, Lon;
    public String CampName, CampImageURL, Address, Phone,
            PostAndCode, Website, OpenFrom, OpenUntil, Email, LongDescription;
}
