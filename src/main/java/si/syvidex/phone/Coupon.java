package si.syvidex.phone;

/**
 * One coupon of a Category: its title and how many of its allowed uses are spent, as the member
 * data lists them (title, countUsed, countTotal).
 */
public class Coupon
{
	public String title;
	public int countUsed;
	public int countTotal;
}
