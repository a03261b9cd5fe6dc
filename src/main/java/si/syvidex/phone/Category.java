/*
 * Holds a category's text and the coupons grouped under it; coupons starts as an empty list.
 */
package si.syvidex.phone;

import java.util.ArrayList;
import java.util.List;

public class Category
{
	public String CategoryText;
	public List<Coupon> coupons = new ArrayList<Coupon>();
}
