/*
 * Holds one parking lot's data in public fields with no behaviour. The list screen reads Ime,
 * Opis, St_mest, zasedenost_P_kratkotrajniki, Upravljalec, Tip_parkirisca, both ids and the two
 * _wgs coordinates to build its items.
 */
package si.syvidex.phone;

public class ParkingLot {
	public int ID_Parkirisca;
	public String Ime;
	public String U_splosno;
	public String U_sobota;
	public String U_delovnik;
	public String Cena_splosno;
	public String Cena_ura_Eur;
	public String Cena_dan_Eur;
	public String Cena_mesecna_Eur;
	public String A_St_Mest;
	public int Invalidi_St_mest;
	public int St_mest;
	public int KoordinataX;
	public int KoordinataY;
	public double KoordinataX_wgs;
	public double KoordinataY_wgs;
	public String Opis;
	public String zasedenost_Cas;
	public int zasedenost_Cas_timestamp; 
	public int ID_ParkiriscaNC;
	public int zasedenost_ID_ParkiriscaNC;
	public int zasedenost_P_kratkotrajniki;
	public String Upravljalec;
	public String Tip_parkirisca;
}
